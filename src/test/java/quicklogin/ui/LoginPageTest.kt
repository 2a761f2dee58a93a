/*
 * Robolectric tests that open the login page through QLogin.openLoginPage and let the registered
 * callbacks build the overriding view on ShanYanLoginActivity. They check orientation, status bar,
 * masked number, per code and privacy text, then the ticked-box rule for one-key login, the
 * optional privacy dialog, and the top-level setPrivacyCheckBox and closeActivity hooks. The
 * config and SIM state are global, so each open sets both first and the config is reset
 * afterwards.
 */
package quicklogin.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.qiniu.qlogin.QLogin
import com.qiniu.qlogin.R
import com.qiniu.qlogin_core.LoginPageConfig
import com.qiniu.qlogin_core.PrivacyAlertDialogBuilder
import com.qiniu.qlogin_core.QUIConfig
import com.qiniu.qlogin_core.StatusBarConfig
import com.qiniu.qlogin_core.closeActivity
import com.qiniu.qlogin_core.setPrivacyCheckBox
import com.qiniu.qlogin_core.setQUIConfig

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import shanyan.ShanYanLoginActivity

@RunWith(RobolectricTestRunner::class)
class LoginPageTest {

    @After
    fun resetConfig() {
        setQUIConfig(null)
    }

    /**
     * The default SIM 46001 maps to CUCC. The config and SIM are set before the page is built so
     * they are in place when it is created, and the page is built from the intent that QLogin
     * recorded on the host.
     */
    private fun openLoginPage(simOperator: String = "46001", config: LoginPageConfig? = null): Activity {
        setQUIConfig(QUIConfig(loginPage = config))
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)).apply {
            setSimOperator(simOperator)
            // The SDK page masks this as 138****5678: its regex keeps the first three and last
            // four of the final eleven digits.
            setLine1Number("13812345678")
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        QLogin.getInstance().openLoginPage(host)
        return Robolectric.buildActivity(ShanYanLoginActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.loading() = findViewById<View>(shanyan.R.id.shanyan_view_onkeylogin_loading)

    @Test
    fun openingReplacesSdkPageWithOwnLayout() {
        val page = openLoginPage(config = LoginPageConfig(false, StatusBarConfig(Color.BLUE, true)))

        assertTrue(page.findViewById<View>(R.id.qn_btn_one_key_login).isShown)
        assertFalse(page.findViewById<View>(shanyan.R.id.shanyan_view_bt_one_key_login).isShown)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.requestedOrientation)
        assertEquals(Color.BLUE, page.window.statusBarColor)
        // isLightColor true is expected to leave the light-status-bar flag cleared.
        assertEquals(0, page.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        assertEquals("138****5678", page.text(R.id.qn_tv_identify_tip))
        // The per code is random for each page, so the test only checks that the library's view
        // copies the SDK view.
        assertEquals(page.text(shanyan.R.id.shanyan_view_tv_per_code), page.text(R.id.qn_tv_per_code))
        assertEquals("同意《中国联通认证服务协议》并授权获取本机号码", page.text(R.id.qn_tv_privacy_text))

        // 310260 maps to no operator, so the operator entry is dropped, and the null config falls
        // back to portrait.
        val unknownSim = openLoginPage("310260")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, unknownSim.requestedOrientation)
        assertEquals("同意并授权获取本机号码", unknownSim.text(R.id.qn_tv_privacy_text))
    }

    @Test
    fun oneKeyLoginNeedsTickedBox() {
        val page = openLoginPage()
        val login = page.findViewById<View>(R.id.qn_btn_one_key_login)

        // With the box unticked, login shows only a toast: first the built-in tip, then
        // checkTipText, which is set after the page opened and still applies.
        login.performClick()
        assertEquals("请同意隐私协议", ShadowToast.getTextOfLatestToast())
        setQUIConfig(QUIConfig(loginPage = LoginPageConfig(checkTipText = "请先勾选协议")))
        login.performClick()
        assertEquals("请先勾选协议", ShadowToast.getTextOfLatestToast())
        assertFalse(page.loading().isShown)

        page.findViewById<CheckBox>(R.id.qn_checkbox_privacy_status).isChecked = true
        login.performClick()
        assertTrue(page.loading().isShown)
        // The SDK loading view is expected to be moved into the library's qn_view_loading
        // container.
        assertSame(page.loading(), page.findViewById<View>(R.id.qn_view_loading).parent)
    }

    @Test
    fun privacyDialogLetsLoginGoOnOnlyWhenTickedBeforeDismissal() {
        val builder = object : PrivacyAlertDialogBuilder {
            override fun show(activity: Activity): Dialog = AlertDialog.Builder(activity).setMessage("隐私协议").show()
        }
        val page = openLoginPage(config = LoginPageConfig(privacyAlertDialogBuilder = builder))
        val login = page.findViewById<View>(R.id.qn_btn_one_key_login)

        // The first dialog is dismissed with the box unticked, which gives neither loading nor a
        // toast. The second time, the box is ticked while the dialog shows, so dismissal goes on
        // to login.
        login.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // The dismiss listener is delivered through a message on the main looper, so the looper is
        // idled before checking.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(page.loading().isShown)
        assertEquals(0, ShadowToast.shownToastCount())

        login.performClick()
        setPrivacyCheckBox(true)
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.loading().isShown)
    }

    @Test
    fun registeredCallsAndBackControlActOnThePage() {
        val page = openLoginPage()
        val checkBox = page.findViewById<CheckBox>(R.id.qn_checkbox_privacy_status)
        // The hooks reach the page opened last, because opening a page registers its callbacks.
        setPrivacyCheckBox(true)
        assertTrue(checkBox.isChecked)
        setPrivacyCheckBox(false)
        assertFalse(checkBox.isChecked)
        closeActivity()
        assertTrue(page.isFinishing)

        val other = openLoginPage()
        // The back icon on a freshly opened page also finishes it, just as closeActivity did for
        // the previous page.
        other.findViewById<View>(R.id.qn_iv_navigationbar_back).performClick()
        assertTrue(other.isFinishing)
    }
}
