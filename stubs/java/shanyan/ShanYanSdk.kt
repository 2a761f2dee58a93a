// Stand-in for the outside one-key sign-in SDK's entry point: it opens the SDK's login page; the
// sign-in service itself is not rebuilt.
package shanyan

import android.app.Activity
import android.content.Intent

class ShanYanSdk private constructor() {

    fun openLoginActivity(activity: Activity) {
        activity.startActivity(Intent(activity, ShanYanLoginActivity::class.java))
    }

    companion object {
        private val instance = ShanYanSdk()

        @JvmStatic
        fun getInstance(): ShanYanSdk = instance
    }
}
