/*
 * Application-wide callbacks that act only on ShanYanLoginActivity and ignore every other
 * activity, building a new LoginPageHelper for each event. After creation the helper sets up the
 * view, and on each resume it resyncs the text views.
 */
package quicklogin.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle

import shanyan.ShanYanLoginActivity

/**
 * 在 SDK 登录页创建后覆写其 UI, 每次回到前台时同步文本
 */
internal class LoginPageLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Post-created fires after the activity's onCreate returns, so the SDK layout set there is
     * already in place for the helper.
     */
    override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is ShanYanLoginActivity) {
            LoginPageHelper(activity).setupView()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is ShanYanLoginActivity) {
            LoginPageHelper(activity).syncTextViews()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
