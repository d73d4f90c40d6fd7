/*
 * Shows a web page in a WebView, taking the URL from a deep-link URI or from the url and title
 * extras set by start. initView configures the WebView, attaches PageClient and ChromeClient,
 * picks the URL and calls loadPage, which loads it only when the network is connected. The page
 * callbacks then toggle the progress bar and WebView visibility through the show helpers. The back
 * key walks the WebView's history before leaving the activity.
 */
package com.dalsavia.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.blankj.utilcode.util.NetworkUtils
import com.dalsavia.R
import com.dalsavia.base.BaseActivity

class CommonWebActivity : BaseActivity() {

    /**
     * URL being shown. It is set once in initView from the intent and read by loadPage.
     */
    private var currentUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_web_activity)
        initToolbar(this)
        initView()
    }

    @SuppressLint("SetJavascriptEnabled")
    fun initView() {
        val webSetting = findViewById<WebView>(R.id.mWebView).settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        webSetting.javaScriptEnabled = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.loadsImagesAutomatically = true
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.displayZoomControls = true

        findViewById<WebView>(R.id.mWebView).webViewClient = PageClient()
        findViewById<WebView>(R.id.mWebView).webChromeClient = ChromeClient()
        if (intent.data != null) { // 通过deeplink 启动
            currentUrl = intent.data?.toString()
            currentUrl ?: run {
                finish()
                return
            }
        } else {
            // Only extras from start reach here. A missing or empty title leaves the toolbar's
            // current title unchanged.
            val title = intent.getStringExtra("title")
            if (!title.isNullOrEmpty()) {
                setTitleText(title)
            }
            currentUrl = intent.getStringExtra("url")
        }

        loadPage()
    }


    fun loadPage() {
        // When offline, the WebView and progress bar are hidden instead of loading. loadPage is
        // only called from initView, so connectivity is checked just once.
        if (!NetworkUtils.isConnected()) {
            showErrorView(true)
            showLoadingView(false)
            showContentView(false)
        } else {
            findViewById<WebView>(R.id.mWebView).loadUrl(currentUrl)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Drives the show helpers from page load events: a start shows the progress bar, an error
     * hides the WebView, and a finish shows it again.
     */
    inner class PageClient : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            showLoadingView(true)
        }

        /**
         * This overload is called for any failed resource, such as an image or iframe, not only
         * the main page.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            showErrorView(true)
            showLoadingView(false)
            showContentView(false)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            showErrorView(false)
            showLoadingView(false)
            showContentView(true)
        }
    }

    inner class ChromeClient : WebChromeClient() {
        /**
         * Mirrors load progress onto the bar. At 100 it hides the bar, which may happen before
         * onPageFinished.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            findViewById<ProgressBar>(R.id.mProgressBar).progress=newProgress
            if (newProgress == 100) {
                showLoadingView(false)
            }
        }
    }

    fun showLoadingView(show: Boolean) {
        // Resetting to 0 when showing keeps a second load from starting the bar at the previous
        // 100.
        if(show)
            findViewById<ProgressBar>(R.id.mProgressBar).progress=0
        findViewById<ProgressBar>(R.id.mProgressBar).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showErrorView(show: Boolean) {
    }

    fun showContentView(show: Boolean) {
        findViewById<WebView>(R.id.mWebView).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first steps through the WebView's history. Only when there is none does the key
        // fall through to the activity's default handling.
        if(KeyEvent.KEYCODE_BACK == keyCode && findViewById<WebView>(R.id.mWebView).canGoBack()){
            findViewById<WebView>(R.id.mWebView).goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * initView reads these extras back under the same keys, url and title.
         */
        fun start(context: Context, url: String, title: String) {
            context.startActivity(Intent(context, CommonWebActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", title)
            })
        }
    }
}
