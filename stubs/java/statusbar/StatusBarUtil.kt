// Stand-in for the outside status bar helper: sets the window's status bar colour and whether its
// icons are dark.
package statusbar

import android.app.Activity
import android.view.View
import android.view.WindowManager

object StatusBarUtil {

    @JvmStatic
    fun setColor(activity: Activity, color: Int) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
    }

    @JvmStatic
    fun setLightMode(activity: Activity, isLightMode: Boolean) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = if (isLightMode) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
