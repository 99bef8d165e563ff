package com.rentevio.app.web

/**
 * Callbacks for a web page's load: start, progress, title change, finish and error. The start is
 * named onPageStart so that it does not take the place of Activity.onStart in WebActivity.
 */
interface WebPage {
    fun onPageStart()
    fun onProgressChanged(progress: Int)
    fun onUrlChanged(url: String)
    fun onFinish()
    fun onError(error: Throwable)
}
