/*
 * Robolectric tests for PrivacyTextView built from an attribute set. A tip with %s placeholders is
 * filled in order, first with the operator entry given to setInnerPrivacyText and then with the
 * configured privacy_textN entries, and each entry is coloured and clickable. The tests also check
 * how the count of '%' signs decides whether the tip is filled or shown as it is.
 */
package com.qiniu.qlogin_core.view

import android.app.Activity
import android.graphics.Color
import android.telephony.TelephonyManager
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

import com.qiniu.qlogin.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyTextViewTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // SIM 46000 makes the operator lookup answer CMCC, which the first test expects as the
        // title of the operator entry's page.
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setSimOperator("46000")
    }

    private fun privacyTextView(tip: String, vararg attrs: Pair<Int, String>): PrivacyTextView {
        val builder = Robolectric.buildAttributeSet().addAttribute(R.attr.privacy_tip, tip)
        attrs.forEach { builder.addAttribute(it.first, it.second) }
        return PrivacyTextView(activity, builder.build())
    }

    /**
     * Looks at the span of the given type over the first occurrence of name. singleOrNull answers
     * null when there are none or more than one.
     */
    private fun PrivacyTextView.span(name: String, type: Class<*>): Any? {
        val begin = text.indexOf(name)
        return (text as Spanned).getSpans(begin, begin + name.length, type).singleOrNull()
    }

    /** Clicks the entry and answers the page that it opens as (uri, title), or null. */
    private fun PrivacyTextView.click(name: String): Pair<String?, String?>? {
        (span(name, ClickableSpan::class.java) as ClickableSpan).onClick(this)
        // An entry without a URL starts no activity, so null here means the click opened no page.
        val intent = shadowOf(activity).nextStartedActivity ?: return null
        return intent.getStringExtra("uri") to intent.getStringExtra("title")
    }

    @Test
    fun fillsTipInListOrderWithColouredClickableEntries() {
        // Only entries 2 and 4 are set, and the three %s take the operator entry, then entry 2,
        // then entry 4. Unset slots 1, 3 and 5 are skipped, not left blank.
        val view = privacyTextView(
            "同意%s、%s和%s",
            R.attr.innerPrivacyColor to "#00FF00",
            R.attr.privacy_text2 to "《用户协议》",
            R.attr.privacy_color2 to "#FF0000",
            R.attr.privacy_url2 to "https://example.com/user",
            R.attr.privacy_text4 to "《隐私政策》"
        )
        view.setInnerPrivacyText("《中国移动认证服务条款》", "https://example.com/cmcc")

        assertEquals("同意《中国移动认证服务条款》、《用户协议》和《隐私政策》", view.text.toString())
        // The operator entry takes innerPrivacyColor, entry 2 takes its own privacy_color2, and
        // entry 4, with no colour set, is expected in black.
        assertEquals(Color.GREEN, (view.span("《中国移动认证服务条款》", ForegroundColorSpan::class.java) as ForegroundColorSpan).foregroundColor)
        assertEquals(Color.RED, (view.span("《用户协议》", ForegroundColorSpan::class.java) as ForegroundColorSpan).foregroundColor)
        assertEquals(Color.BLACK, (view.span("《隐私政策》", ForegroundColorSpan::class.java) as ForegroundColorSpan).foregroundColor)

        assertEquals("https://example.com/cmcc" to "CMCC", view.click("《中国移动认证服务条款》"))
        // The page opened for entry 2 is expected to carry the title 隐私政策 rather than the entry's
        // own text.
        assertEquals("https://example.com/user" to "隐私政策", view.click("《用户协议》"))
        assertNull(view.click("《隐私政策》"))

        // A second call rebuilds the text from the tip, so only the operator entry changes.
        view.setInnerPrivacyText("《中国联通认证服务协议》", "https://example.com/cucc")
        assertEquals("同意《中国联通认证服务协议》、《用户协议》和《隐私政策》", view.text.toString())
    }

    @Test
    fun tipPercentCountRules() {
        // Every '%' counts, "%%" too, and each needs an entry.
        assertThrows(IndexOutOfBoundsException::class.java) {
            // This tip has three '%' signs but only the operator entry to fill them, so filling
            // runs out of entries.
            privacyTextView("100%%同意%s").setInnerPrivacyText("《条款》", "")
        }
        // More than five, or none, shows the tip as it is; a name it lacks gets no span.
        val many = privacyTextView("%s%s%s%s%s%s", R.attr.privacy_text1 to "《条款》")
        many.setInnerPrivacyText("《条款》", "")
        assertEquals("%s%s%s%s%s%s", many.text.toString())
        val none = privacyTextView("请阅读协议")
        none.setInnerPrivacyText("《条款》", "")
        assertEquals("请阅读协议", none.text.toString())
        // With no placeholder, not even the operator entry gets a coloured or clickable span.
        assertEquals(0, (none.text as Spanned).getSpans(0, none.text.length, CharacterStyle::class.java).size)
    }
}
