/*
 * Shares cookies across a flow's HTTP connections through a CookieManager that accepts all
 * cookies, with every manager access under one lock. applyCookies fills the Cookie request header
 * before sending. storeCookies feeds response headers back into the manager. removeCookiesMatching
 * deletes cookies whose domain matches a pattern.
 */
package com.gardelin.lib.actionflow

import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class FlowCookieJar {
    private val lock = ReentrantLock()
    private val cookieManager = CookieManager(null, CookiePolicy.ACCEPT_ALL)

    fun applyCookies(url: URL, connection: HttpURLConnection) {
        // URLs that cannot be converted to a URI are skipped without error.
        val uri = runCatching { url.toURI() }.getOrNull() ?: return
        val cookieHeaderMap = lock.withLock {
            cookieManager.get(uri, emptyMap())
        }
        val cookieValues = cookieHeaderMap["Cookie"]
        if (cookieValues != null && cookieValues.isNotEmpty()) {
            connection.setRequestProperty("Cookie", cookieValues.joinToString("; "))
        }
    }

    fun storeCookies(url: URL, headers: Map<String, List<String>>) {
        val uri = runCatching { url.toURI() }.getOrNull() ?: return
        lock.withLock {
            cookieManager.put(uri, headers)
        }
    }

    fun removeCookiesMatching(matching: String) {
        // An invalid pattern is ignored; matching is case-insensitive and partial.
        val regex = runCatching { Regex(matching, RegexOption.IGNORE_CASE) }.getOrNull() ?: return
        lock.withLock {
            val store = cookieManager.cookieStore
            val hits = store.cookies.toList().filter { regex.containsMatchIn(it.domain.orEmpty()) }
            hits.forEach { cookie ->
                val hintUrl = URI.create("http://${cookie.domain.orEmpty().trim('.')}")
                store.remove(hintUrl, cookie)
            }
        }
    }
}
