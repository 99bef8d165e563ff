/*
 * Relays WebViewClient callbacks to the WebPage last given to bindWebPage, each one after the base
 * implementation runs.
 */
package com.rentevio.app.web

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Forwards the main frame's page start, finish and load errors to the bound [WebPage].
 */
class CoreDataWebClient : WebViewClient() {
    /**
     * Until bindWebPage is called this stays null, and every callback goes no further than the
     * base class.
     */
    private var webPage: WebPage? = null

    fun bindWebPage(webPage: WebPage) {
        this.webPage = webPage
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        webPage?.onPageStart()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webPage?.onFinish()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Subresource failures are not forwarded; a null error yields the text "null null".
        if (request?.isForMainFrame == true) {
            webPage?.onError(RuntimeException("${error?.errorCode} ${error?.description}"))
        }
    }
}
