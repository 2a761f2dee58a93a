/*
 * A TextView that builds a consent sentence from a format template, turning each agreement name
 * into a coloured, non-underlined link that opens `PrivacyActivity`. The constructor reads up to
 * four extra agreements from XML attributes into `extPrivacyList` and enables link clicks.
 * `setInnerPrivacyText` puts a runtime "inner" agreement at index 0, fills the template in list
 * order, then locates each name in the result to attach spans. The view shows no consent text
 * until `setInnerPrivacyText` is called.
 */
package com.qiniu.qlogin_core.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.qiniu.qlogin.QLogin
import com.qiniu.qlogin_core.PrivacyActivity

class PrivacyTextView:AppCompatTextView{
    /**
     * The default template has one placeholder, so by default only the inner agreement's name is
     * filled in.
     */
    private var privacyTip:String = "同意%s并授权获取本机号码"
    private var innerPrivacyColor:Int = Color.BLACK
    /**
     * `len` sets how far the spans reach from the name's position, and `isInner` marks the entry
     * added at runtime.
     */
    class Privacy(var text: String, var color: Int, var url: String){
        val len: Int get() { return text.length }
        var isInner:Boolean = false
    }
    private var innerPrivacyText:String = ""
    /**
     * Holds the XML entries in attribute order; after `setInnerPrivacyText` the inner entry sits
     * at index 0.
     */
    private val extPrivacyList = arrayListOf<Privacy>()

    constructor(context: Context) :this(context,null)
    constructor(context: Context, attrs:AttributeSet?):this(context,attrs,0)
    /**
     * A missing text or URL attribute reads as an empty string, and a missing colour reads as
     * black.
     */
    constructor(context: Context, attrs:AttributeSet?, defStyleAttr:Int):super(context,attrs,defStyleAttr){
        val array = context.obtainStyledAttributes(attrs, com.qiniu.qlogin.R.styleable.PrivacyTextView,defStyleAttr,0)
        privacyTip = array.getText(com.qiniu.qlogin.R.styleable.PrivacyTextView_privacy_tip)?.toString() ?: "同意%s并授权获取本机号码"
        innerPrivacyColor = array.getColor(com.qiniu.qlogin.R.styleable.PrivacyTextView_innerPrivacyColor, Color.BLACK)

        val p1t = array.getText(com.qiniu.qlogin.R.styleable.PrivacyTextView_privacy_text1)?.toString() ?: ""
        val p1c = array.getColor(com.qiniu.qlogin.R.styleable.PrivacyTextView_privacy_color1,Color.BLACK)
        val p1url = array.getText(com.qiniu.qlogin.R.styleable.PrivacyTextView_privacy_url1)?.toString() ?: ""

        val p2t = array.getText(com.qiniu.qlogin.R.styleable.PrivacyTextView_privacy_text2)?.toString() ?: ""
        val p2c = array.getColor(com.qiniu.qlogin.R.styleable.PrivacyTextView_privacy_color2,Color.BLACK)
        val p2url = array.getText(com.qiniu.qlogin.R.styleable.PrivacyTextView_privacy_url2)?.toString() ?: ""


        val p3t = array.getText(com.qiniu.qlogin.R.styleable.PrivacyTextView_privacy_text3)?.toString() ?: ""
        val p3c = array.getColor(com.qiniu.qlogin.R.styleable.PrivacyTextView_privacy_color3,Color.BLACK)
        val p3url = array.getText(com.qiniu.qlogin.R.styleable.PrivacyTextView_privacy_url3)?.toString() ?: ""


        val p4t = array.getText(com.qiniu.qlogin.R.styleable.PrivacyTextView_privacy_text4)?.toString() ?: ""
        val p4c = array.getColor(com.qiniu.qlogin.R.styleable.PrivacyTextView_privacy_color4,Color.BLACK)
        val p4url = array.getText(com.qiniu.qlogin.R.styleable.PrivacyTextView_privacy_url4)?.toString() ?: ""

        // Entries with empty text are skipped, so later ones move up. For example, an empty text1
        // with text2 set leaves text2 at index 0, which becomes index 1 once the inner entry is
        // inserted.
        if(!TextUtils.isEmpty(p1t)){extPrivacyList.add(Privacy(p1t,p1c,p1url))}
        if(!TextUtils.isEmpty(p2t)){extPrivacyList.add(Privacy(p2t,p2c,p2url))}
        if(!TextUtils.isEmpty(p3t)){extPrivacyList.add(Privacy(p3t,p3c,p3url))}
        if(!TextUtils.isEmpty(p4t)){extPrivacyList.add(Privacy(p4t,p4c,p4url))}

        // The typed array is released only after every attribute has been read.
        array.recycle()

        //设置clickableSpan可点击
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun setInnerPrivacyText(text:String,url:String){
        // Drops an earlier inner entry so repeated calls replace it rather than stacking; checking
        // index 0 is enough because the inner entry is always inserted there.
        if(extPrivacyList.isNotEmpty() && extPrivacyList[0].isInner){
            extPrivacyList.removeAt(0)
        }
        extPrivacyList.add(0,Privacy(text = text,color = innerPrivacyColor, url = url).also { it.isInner = true })
        // Counts every '%' character in the template to decide how many names to pass. For
        // example, "同意%s和%s" gives 2, filling in the inner name and then the first extra. The
        // template must not contain more '%' characters than there are list entries. A count of 0
        // or more than 5 leaves the template unformatted.
        var count = 0
        for(ch in privacyTip){
            if(ch == '%'){ count ++}
        }
        val formatText = when (count) {
            1 -> String.format(privacyTip,extPrivacyList[0].text)
            2 -> String.format(privacyTip,extPrivacyList[0].text,extPrivacyList[1].text)
            3 -> String.format(privacyTip,extPrivacyList[0].text,extPrivacyList[1].text,extPrivacyList[2].text)
            4 -> String.format(privacyTip,extPrivacyList[0].text,extPrivacyList[1].text,extPrivacyList[2].text,extPrivacyList[3].text)
            5 -> String.format(privacyTip,extPrivacyList[0].text,extPrivacyList[1].text,extPrivacyList[2].text,extPrivacyList[3].text,extPrivacyList[4].text)
            else -> privacyTip
        }
        val spanText = SpannableString(formatText)
        // Each name is found at its first occurrence in the formatted text. If names repeat or one
        // name contains another, the span lands on that first match.
        extPrivacyList.forEach { p ->
            val begin = formatText.indexOf(p.text)
            // 提示文字中没有该协议名称时不设置样式
            if(begin < 0){ return@forEach }
            spanText.setSpan(object : ClickableSpan(){
                override fun onClick(widget: View) {
                    // An empty URL makes the click do nothing. An inner entry opens with the
                    // operator name from `QLogin` as its title, or an empty title if that is null;
                    // external entries use the fixed title "隐私政策".
                    val url = p.url
                    if(TextUtils.isEmpty(url)){
                        return
                    }
                    if(p.isInner){
                        PrivacyActivity.start(context,url, QLogin.getInstance().getOperatorName(context)?:"")
                    }else{
                        PrivacyActivity.start(context,url,"隐私政策")
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Keeps the default link styling except the underline; the colour comes from
                    // the `ForegroundColorSpan` added next.
                    super.updateDrawState(ds)
                    //去除连接下划线
                    ds.isUnderlineText = false
                }
            },begin,begin+p.len,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanText.setSpan(ForegroundColorSpan(p.color),begin,begin+p.len,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // This replaces any earlier text. The spans respond to taps because the constructor set
        // `LinkMovementMethod`.
        this.text = spanText
    }
}
