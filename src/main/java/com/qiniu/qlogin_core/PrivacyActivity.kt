/*
 * Shows a web page in a WebView under a title bar, opened through the companion `start`, which
 * passes the address and title as the "uri" and "title" extras. `onCreate` first applies
 * orientation and status-bar settings from `getQUIConfig()`, then calls `super.onCreate`, picks a
 * layout, attaches both web clients and loads the address. The progress bar is shared state for
 * both clients: the page client shows and hides it, and the chrome client moves it. `webView` and
 * `progressBar` are lateinit and are assigned only in `onCreate`, which `onKeyDown` and
 * `onDestroy` depend on.
 */
package com.qiniu.qlogin_core

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import statusbar.StatusBarUtil

class PrivacyActivity : AppCompatActivity(){
    private var url: String = ""
    private var title: String = ""
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    /**
     * Both callbacks reach `progressBar`, which is safe only because `onCreate` assigns it before
     * these clients are attached.
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            progressBar.visibility = View.VISIBLE
        }

        // Logs the intercepted address and returns the default result, so this client does not
        // take over navigation itself.
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?
        ): Boolean {
            Log.i("PrivacyWeb", "拦截url:$url")
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onJsAlert(
            webView: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            // Returning false leaves JavaScript alerts to the WebView's default handling.
            return false
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            Log.i("PrivacyWeb", "网页标题:$title")
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // WebView reports progress from 0 to 100, and the value is copied straight into the
            // bar.
            progressBar.progress = newProgress
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // With a privacy-page config, `isVerticalActivity` false gives landscape and true gives
        // portrait; with no config, portrait is used. The orientation is assigned only when it
        // differs from the current one.
        getQUIConfig()?.privacyPage?.let { privacyPage ->
            if(!privacyPage.isVerticalActivity){
                //横屏
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }else{
                //竖屏
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        } ?: run {
            //默认竖屏
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        //状态栏
        getQUIConfig()?.privacyPage?.statusBarConfig?.let { t ->
            StatusBarUtil.setColor(this, t.statusBarColor)
            StatusBarUtil.setLightMode(this, !t.isLightColor)
        }

        super.onCreate(savedInstanceState)

        // -1 means no custom layout. A custom layout must still contain the back, title, webView
        // and progressBar ids looked up below.
        val customLayoutID = getQUIConfig()?.privacyPage?.customLayoutID ?: -1
        if(customLayoutID == -1){ setContentView(com.qiniu.qlogin.R.layout.qlogin_activity_privacy) }
        else{ setContentView(customLayoutID) }

        // A missing extra becomes an empty string.
        url = intent.getStringExtra("uri") ?: ""
        title = intent.getStringExtra("title") ?: ""
        findViewById<View>(com.qiniu.qlogin.R.id.qn_iv_navigationbar_back).setOnClickListener { finish() }
        findViewById<TextView>(com.qiniu.qlogin.R.id.qn_tv_tittle).text = title

        webView = findViewById(com.qiniu.qlogin.R.id.webView)
        progressBar = findViewById(com.qiniu.qlogin.R.id.progressBar)

        webView.setWebChromeClient(webChromeClient)
        webView.setWebViewClient(webViewClient)

        val settings = webView.settings
        // JavaScript is enabled, along with pinch zoom and the built-in zoom controls.
        settings.setJavaScriptEnabled(true)
        settings.setSupportZoom(true)
        settings.setBuiltInZoomControls(true)
        webView.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key steps through web history first and consumes the event; once there is no
        // history, or for any other key, the default handling runs.
        Log.i("PrivacyWeb", "是否有上一个页面:" + webView.canGoBack())
        // 当按了返回键 先看webView有没有上一个网页 有则后退
        return if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed after the activity's own teardown.
        webView.destroy()
    }

    companion object{
        /**
         * The keys written here must match the ones `onCreate` reads.
         */
        fun start(context: Context,uri:String,title:String){
            val intent = Intent(context,PrivacyActivity::class.java)
            intent.putExtra("uri",uri)
            intent.putExtra("title",title)
            context.startActivity(intent)
        }
    }

}
