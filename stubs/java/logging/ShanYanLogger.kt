// Stand-in for the outside SDK's logger: writes to the Android log.
package logging

import android.util.Log

object ShanYanLogger {

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
