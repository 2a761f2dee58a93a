/*
 * Robolectric tests for PrivacyActivity. One launches the page through PrivacyActivity.start and
 * checks the title, the loaded URI, the portrait default, and that BACK steps through web history
 * before it closes the page. The other launches the page with no extras under a landscape,
 * red-status-bar config, and then with a custom layout that lacks the title view. The config is
 * global, so it is reset after each test.
 */
package com.qiniu.qlogin_core

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.qiniu.qlogin.R

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyActivityTest {

    @After
    fun resetConfig() {
        setQUIConfig(null)
    }

    private fun open(intent: Intent) =
        Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()

    /** Presses and releases BACK, as a person does. */
    private fun back(page: Activity) {
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun startShowsTitleLoadsUriAndBackGoesThroughWebHistory() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PrivacyActivity.start(host, "https://example.com/terms", "用户协议")
        // start() only records the intent on the host, so the page is built from that recorded
        // intent and the extras checked below are the ones start() put in it.
        val page = open(shadowOf(host).nextStartedActivity)

        assertEquals("用户协议", page.findViewById<TextView>(R.id.qn_tv_tittle).text.toString())
        val webView = shadowOf(page.findViewById<WebView>(R.id.webView))
        assertEquals("https://example.com/terms", webView.lastLoadedUrl)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.requestedOrientation)

        // With history available, the first BACK calls goBack once and leaves the page open. With
        // no history, the second BACK finishes the page and the goBack count stays at 1.
        webView.setCanGoBack(true)
        back(page)
        assertEquals(1, webView.goBackInvocations)
        assertFalse(page.isFinishing)

        webView.setCanGoBack(false)
        back(page)
        assertEquals(1, webView.goBackInvocations)
        assertTrue(page.isFinishing)
    }

    @Test
    fun configAndMissingExtras() {
        // The positional false means a landscape page, and StatusBarConfig(RED, false) is expected
        // to give a red bar with the light-status-bar flag set.
        setQUIConfig(QUIConfig(privacyPage = PrivacyPageConfig(false, StatusBarConfig(Color.RED, false))))
        // This intent carries no uri or title extras, so the title and the loaded URL are expected
        // to be empty strings.
        val page = open(Intent(RuntimeEnvironment.getApplication(), PrivacyActivity::class.java))

        assertEquals("", page.findViewById<TextView>(R.id.qn_tv_tittle).text.toString())
        assertEquals("", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.requestedOrientation)
        assertEquals(Color.RED, page.window.statusBarColor)
        assertTrue(page.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)

        // The navigation back icon finishes the page directly, without consulting web history.
        page.findViewById<View>(R.id.qn_iv_navigationbar_back).performClick()
        assertTrue(page.isFinishing)

        // A custom layout is used in place of the built-in one, so one without a title view fails.
        setQUIConfig(QUIConfig(privacyPage = PrivacyPageConfig(customLayoutID = R.layout.qlogin_activity_quick_login)))
        assertThrows(NullPointerException::class.java) {
            open(Intent(page, PrivacyActivity::class.java))
        }
    }
}
