/*
 * A WebView subclass that sets its web settings once when built, installs its own page and browser
 * clients and a script bridge, and passes page events to callbacks set by the host screen. On each
 * loadUrl it re-reads the title bar style from the "__titleType" query parameter and sends it
 * through onTitleBarStateChange. Downloads first show a bottom-sheet confirmation and are then
 * queued with DownloadManager. If the download URL is the page being shown, the view goes back or
 * closes afterwards. bindWebPage hands the same WebPage to both clients, so it should be called
 * before those clients need it.
 */
package com.rentevio.app.web

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView

import androidx.annotation.Keep

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.rentevio.app.DebugSettings
import com.rentevio.app.R
import com.rentevio.app.util.showStyledToast

class CommonWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs) {

    var onTitleBarStateChange: ((TitleBarState) -> Unit)? = null

    var onClosePage: (() -> Unit)? = null

    var mWebViewClient: CoreDataWebClient? = null
    var mWebViewChromeClient: CoreDataWebChromeClient? = null
    private var webPage: WebPage? = null
    /**
     * When true, dispatchPageLeave sends leave events to the page script instead of letting the
     * caller handle them.
     */
    var jsInterceptPageLeave = false

    /**
     * Defaults are type 0, black background, white title and icons, black status bar and no
     * immersion. updateTitleBarState changes this one instance in place, so every listener
     * receives the same object.
     */
    var titleBarState = TitleBarState(
        0,
        Color.BLACK,
        Color.WHITE,
        Color.WHITE,
        Color.BLACK,
        false
    )

    var jsBridge = JsBridge()

    init {
        initSettings()
    }

    private fun initSettings() {
        setVerticalScrollBarEnabled(false)
        setHorizontalScrollBarEnabled(false)
        overScrollMode = View.OVER_SCROLL_NEVER
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        val webSetting = this.settings
        webSetting.allowFileAccess = true //设置可以访问文件
        webSetting.loadWithOverviewMode = false
        webSetting.setSupportZoom(true) //设置支持缩放
        webSetting.builtInZoomControls = true
        webSetting.displayZoomControls = false
        webSetting.cacheMode = WebSettings.LOAD_DEFAULT
        webSetting.domStorageEnabled = true //支持DomStorage
        webSetting.databaseEnabled = true //支持database
        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        setLayerType(LAYER_TYPE_HARDWARE, null)

        webSetting.useWideViewPort = true

        // 启用JavaScript
        webSetting.javaScriptEnabled = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // disable webview multi windows
        webSetting.setSupportMultipleWindows(false)
        webSetting.textZoom = 100

        // disable web debug
        WebView.setWebContentsDebuggingEnabled(false)
        // Both clients are kept in fields so that bindWebPage can give them the page later.
        mWebViewChromeClient = CoreDataWebChromeClient()
        val client = CoreDataWebClient()
        mWebViewClient = client
        setWebViewClient(client)
        setWebChromeClient(mWebViewChromeClient)

        // js bridge
        jsBridge.setWebView(this)
        // Page script reaches the bridge under the global name "WebViewJavascriptBridge".
        addJavascriptInterface(jsBridge, "WebViewJavascriptBridge")

        setDownloadListener(WebViewDownLoadListener(this))
    }

    fun bindWebPage(webPage: WebPage) {
        this.webPage = webPage
        mWebViewChromeClient?.setWebPage(webPage)
        mWebViewClient?.bindWebPage(webPage)
    }

    fun closePage() {
        // If a callback is set, invoke returns Unit and the elvis branch is skipped. Only with no
        // callback does it finish the host, and only when the context is an Activity.
        onClosePage?.invoke() ?: context.apply {
            if (this is Activity) {
                finish()
            }
        }
    }

    /**
     * Returns true when the page script has taken over leaving, telling the caller not to act on
     * its own. The type string goes to the bridge unchanged.
     */
    fun dispatchPageLeave(type: String): Boolean {
        if (jsInterceptPageLeave) {
            jsBridge.postPageLeave(type)
            return true
        }
        return false
    }

    private class WebViewDownLoadListener constructor(val view: CommonWebView) : DownloadListener {
        override fun onDownloadStart(
            url: String?,
            userAgent: String?,
            contentDisposition: String?,
            mimetype: String?,
            contentLength: Long
        ) {
            view.showDownloadDialog(url!!, userAgent!!, contentDisposition!!, mimetype!!)
        }

    }

    fun showDownloadDialog(url: String, userAgent: String, contentDisposition: String, mimetype: String) {
        val dialog = BottomSheetDialog(context)
        val contentView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_web_download, null)
        dialog.setContentView(contentView)
        val buttonDownload = contentView.findViewById<View>(R.id.buttonDownload)
        val buttonCancel = contentView.findViewById<View>(R.id.buttonCancel)
        contentView.findViewById<TextView>(R.id.url).text = url
        buttonDownload.setOnClickListener {
            dialog.dismiss()
            startDownload(url, userAgent, contentDisposition, mimetype)
            // When the file URL is the page the view currently shows, the view leaves it: it goes
            // back in history if it can, otherwise it closes through closePage.
            if (url == this.url) {
                if (canGoBack()) {
                    goBack()
                } else {
                    closePage()
                }
            }
        }
        buttonCancel.setOnClickListener {
            dialog.dismiss()
            // Cancelling applies the same leave-this-page rule as the download button.
            if (url == this.url) {
                if (canGoBack()) {
                    goBack()
                } else {
                    closePage()
                }
            }
        }
        dialog.show()
    }

    fun startDownload(url: String, userAgent: String, contentDisposition: String, mimetype: String) {
        val request = DownloadManager.Request(Uri.parse(url))
        request.setMimeType(mimetype)
        // 需要携带cookie
        val cookie = CookieManager.getInstance().getCookie(url)
        request.addRequestHeader("cookie", cookie)
        request.addRequestHeader("User-Agent", userAgent)
        request.setDescription("正在下载文件...")
        // The file name is guessed from the URL, the Content-Disposition and the MIME type. The
        // same name is used for the notification title and for the file saved in the public
        // Downloads folder.
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            URLUtil.guessFileName(url, contentDisposition, mimetype)
        )
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)
        showStyledToast(context, "正在下载")
    }

    override fun loadUrl(url: String) {
        var fixedUrl = url
        if (DebugSettings.isVconsoleEnabled && url.startsWith("http") && !url.contains("__vconsole=")) {
            fixedUrl = Uri.parse(url).buildUpon().appendQueryParameter("__vconsole", "1").build().toString()
        }
        super.loadUrl(fixedUrl)
        // The title state is recomputed after every load, and the bridge is attached to this view
        // again.
        updateTitleBarState()
        // reset js bridge
        jsBridge.setWebView(this)
    }

    fun updateTitleBarState() {
        // For example, "?__titleType=1" sets type 1 and a translucent black background, while
        // other numbers leave bgColor as it was. A non-numeric value throws in toInt; the
        // exception is caught, so the state stays unchanged. The listener is notified in every
        // case.
        val uri = url?.let { Uri.parse(it) }
        uri?.let {
            val titleType = it.getQueryParameter("__titleType")
            if (!titleType.isNullOrEmpty()) {
                try {
                    titleBarState.type = titleType.toInt()
                    if (titleBarState.type == 1) {
                        titleBarState.bgColor = Color.parseColor("#44000000")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        Log.d("CommonWebView", "titleBarStateChanged: $titleBarState")
        onTitleBarStateChange?.invoke(titleBarState)
    }

    /**
     * Keep marks the class so code shrinking does not remove or rename it or its fields.
     */
    @Keep
    data class TitleBarState(
        var type: Int,
        var bgColor: Int,
        var titleColor: Int,
        var iconColor: Int,
        var statusBarColor: Int,
        var immersion: Boolean
    )
}
