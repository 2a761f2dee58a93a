// Stand-in for the outside SDK's one-key login page: it shows the SIM's masked number and a random
// code, closes on its back root and shows its loading container on login; nothing is sent anywhere.
package shanyan

import android.app.Activity
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView

class ShanYanLoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shanyan_activity_login)
        val number = getSystemService(TelephonyManager::class.java).line1Number ?: ""
        findViewById<TextView>(R.id.shanyan_view_identify_tv).text =
            number.replace(Regex("(\\d{3})\\d{4}(\\d{4})$"), "$1****$2")
        findViewById<TextView>(R.id.shanyan_view_tv_per_code).text = (100000..999999).random().toString()
        findViewById<View>(R.id.shanyan_view_navigationbar_back_root).setOnClickListener { finish() }
        val loading = findViewById<View>(R.id.shanyan_view_onkeylogin_loading)
        findViewById<View>(R.id.shanyan_view_bt_one_key_login).setOnClickListener {
            loading.visibility = View.VISIBLE
        }
    }
}
