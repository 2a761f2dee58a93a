/*
 * Reports the SIM operator name through OperatorProvider and opens the SDK login page, first
 * registering LoginPageLifecycleCallbacks on the activity's Application so the page's UI is
 * overridden when it is created. registeredApplication is compared by identity, so a different
 * Application gets its own registration.
 */
package com.qiniu.qlogin

import android.app.Activity
import android.app.Application
import android.content.Context

import carrier.OperatorProvider

import quicklogin.ui.LoginPageLifecycleCallbacks

import shanyan.ShanYanSdk

class QLogin private constructor() {
    private var registeredApplication: Application? = null

    /**
     * SIM 卡运营商名称 (CMCC / CUCC / CTCC), 未知时为 null
     */
    fun getOperatorName(context: Context): String? =
        OperatorProvider.getInstance().getOperatorName(context)

    /**
     * 打开一键登录页, 其 UI 由本库的布局覆写
     */
    fun openLoginPage(activity: Activity) {
        // 回调在每个 Application 上只注册一次
        if (registeredApplication !== activity.application) {
            registeredApplication = activity.application
            activity.application.registerActivityLifecycleCallbacks(LoginPageLifecycleCallbacks())
        }
        // The callbacks are registered first so they are already in place when the login page
        // activity is created.
        ShanYanSdk.getInstance().openLoginActivity(activity)
    }

    companion object {
        private val instance = QLogin()

        @JvmStatic
        fun getInstance(): QLogin = instance
    }
}
