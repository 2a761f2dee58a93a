/*
 * Callable close hook: invoking it passes the held activity and helper to
 * LoginPageHelper.clickBackRoot.
 */
package quicklogin.ui

import android.app.Activity

/**
 * 关闭登录页, 与返回按钮相同: 点击原页面的返回
 */
internal class CloseActivityAction(
    private val activity: Activity,
    private val helper: LoginPageHelper
) : () -> Unit {

    override fun invoke() {
        LoginPageHelper.clickBackRoot(activity, helper)
    }
}
