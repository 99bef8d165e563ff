/*
 * Callbacks for a web page's load: start, progress, URL change, finish, error.
 */
package com.torvatec.app.bundle.page.web

interface WebPage {
    fun onStart()
    fun onProgressChanged(progress: Int)
    fun onUrlChanged(url: String)
    fun onFinish()
    fun onError(error: Throwable)
}
