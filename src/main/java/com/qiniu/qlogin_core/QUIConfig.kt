/*
 * Holds the app's UI configuration and two hooks into the open login page as top-level,
 * process-wide state. Pages read the config through getQUIConfig, and a null config or null
 * section means defaults. The login page registers its checkbox and close callbacks through the
 * two setters, and setPrivacyCheckBox and closeActivity forward to whichever callback was set
 * last.
 */
package com.qiniu.qlogin_core

import android.app.Activity
import android.app.Dialog

/**
 * 各页面的 UI 配置, 为 null 的部分使用默认值
 */
class QUIConfig(
    val privacyPage: PrivacyPageConfig? = null,
    val loginPage: LoginPageConfig? = null
)

/**
 * The tests expect the light-status-bar icon flag to be cleared when isLightColor is true and set
 * when it is false.
 */
class StatusBarConfig(val statusBarColor: Int, val isLightColor: Boolean)

/**
 * customLayoutID 为 -1 时使用内置布局
 */
class PrivacyPageConfig(
    val isVerticalActivity: Boolean = true,
    val statusBarConfig: StatusBarConfig? = null,
    val customLayoutID: Int = -1
)

/**
 * checkTipText 为 null 时使用内置提示
 */
class LoginPageConfig(
    val isVerticalActivity: Boolean = true,
    val statusBarConfig: StatusBarConfig? = null,
    val customLayoutID: Int = -1,
    val privacyAlertDialogBuilder: PrivacyAlertDialogBuilder? = null,
    val checkTipText: String? = null
)

/**
 * 点击一键登录时显示的隐私协议弹窗, 由 App 实现
 */
interface PrivacyAlertDialogBuilder {
    /**
     * 显示弹窗并返回它
     */
    fun show(activity: Activity): Dialog
}

enum class OperatorType(val privacyName: String, val privacyURL: String) {
    CMCC("《中国移动认证服务条款》", "https://wap.cmpassport.com/resources/html/contract.html"),
    CUCC("《中国联通认证服务协议》", "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true"),
    CTCC("《天翼账号服务与隐私协议》", "https://e.189.cn/sdk/agreement/detail.do?hidetop=true"),
    UNKNOWN_OPERATOR("", "")
}

/**
 * The login page tests expect a config change made after the page opens to apply on the next
 * click, and they reset this to null after each case.
 */
private var quiConfig: QUIConfig? = null
private var setPrivacyCheckBoxCall: ((Boolean) -> Unit)? = null
private var closeActivityCall: (() -> Unit)? = null

fun getQUIConfig(): QUIConfig? = quiConfig

fun setQUIConfig(config: QUIConfig?) {
    quiConfig = config
}

fun setSetPrivacyCheckBoxCall(call: (Boolean) -> Unit) {
    setPrivacyCheckBoxCall = call
}

fun setCloseActivityCall(call: () -> Unit) {
    closeActivityCall = call
}

/**
 * 设置登录页隐私复选框状态, 没有打开的登录页时不做任何事
 */
fun setPrivacyCheckBox(isChecked: Boolean) {
    setPrivacyCheckBoxCall?.invoke(isChecked)
}

/**
 * 关闭登录页, 没有打开的登录页时不做任何事
 */
fun closeActivity() {
    closeActivityCall?.invoke()
}
