/*
 * Sends HTTP requests through HttpURLConnection on the IO dispatcher and tracks every open
 * connection in lock-guarded sets, so that other threads can cut them off. sendRequest registers a
 * connection, applies stored cookies, writes any body, reads the status, headers and payload,
 * stores the response cookies, and then unregisters the connection in its finally block. close and
 * detachScope take a snapshot under the lock, mark those connections as cancelled and disconnect
 * them. The request that then fails sees the mark and rethrows as CancellationException. cancel
 * only drops matching cookies from the shared jar.
 */
package com.gardelin.lib.actionflow

import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * timeoutMs is used for both the connect and read timeouts when a request gives no timeoutMillis
 * of its own.
 */
internal class DefaultFlowNetContext(
    private val timeoutMs: Int = 30000
) : FlowNetContext {
    /**
     * Guards the four collections below; disconnect calls are always made outside it.
     */
    private val lock = ReentrantLock()
    private val connections = mutableSetOf<HttpURLConnection>()
    /**
     * Holds every detached request, while detachedScopes groups only those that have a non-empty
     * scope id.
     */
    private val detachedConnections = mutableSetOf<HttpURLConnection>()
    private val detachedScopes = mutableMapOf<String, MutableSet<HttpURLConnection>>()
    /**
     * Connections disconnected by close or detachScope, which lets sendRequest tell cancellation
     * apart from an ordinary I/O failure.
     */
    private val cancelledConnections = mutableSetOf<HttpURLConnection>()
    val cookieJar: FlowCookieJar = FlowCookieJar()

    /**
     * Both sessions are built once, so createSession returns the same instance on every call.
     */
    private val session = FlowNetSession(this, detached = false)
    private val detachedSession = FlowNetSession(this, detached = true)

    override suspend fun sendRequest(
        request: FlowHttpRequest,
        detached: Boolean,
        detachedScopeId: String?
    ): FlowHttpResponse = withContext(Dispatchers.IO) {
        val url = buildUrl(request.url, request.queryParams)
        val connection = url.openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = true
        connection.useCaches = false
        connection.requestMethod = request.method.uppercase(Locale.ROOT)
        // Example: 1500.2 becomes 1501 after ceil, null becomes 30000, and a negative value
        // becomes 0, which HttpURLConnection treats as no timeout.
        val timeout = (request.timeoutMillis ?: timeoutMs.toDouble()).coerceAtLeast(0.0).toTimeoutMillis()
        connection.connectTimeout = timeout
        connection.readTimeout = timeout
        connection.doInput = true
        // Registered before the try, so the finally block always unregisters it; if openConnection
        // throws, nothing was registered.
        addConnection(connection, detached, detachedScopeId)

        try {
            cookieJar.applyCookies(url, connection)
            request.contentType?.let { connection.setRequestProperty("Content-Type", it) }
            // When the content type carries a boundary, any Content-Type entry in headers is
            // skipped so it cannot overwrite it.
            val hasMultipartBoundary = request.contentType?.contains("boundary", ignoreCase = true) == true
            request.headers?.forEach { (key, value) ->
                // Keep the Content-Type that carries the multipart boundary.
                if (hasMultipartBoundary && key.equals("Content-Type", ignoreCase = true)) {
                    return@forEach
                }
                connection.setRequestProperty(key, value)
            }

            request.bodyBytes?.let { bytes ->
                connection.doOutput = true
                connection.outputStream.use { output ->
                    output.write(bytes)
                    output.flush()
                }
            }

            // Reading responseCode sends the request; a disconnect from another thread usually
            // surfaces here as an exception.
            val statusCode = connection.responseCode
            val headerFields = mutableMapOf<String, List<String>>()
            connection.headerFields.forEach { (key, values) ->
                if (key != null) {
                    headerFields[key] = values
                }
            }
            cookieJar.storeCookies(url, headerFields)

            val stream = if (statusCode >= 400) connection.errorStream else connection.inputStream
            // A missing error or input stream yields an empty body rather than null.
            val payload = stream?.use { it.readBytes() } ?: ByteArray(0)
            FlowHttpResponse(
                statusCode = statusCode,
                bodyBytes = payload,
                textEncodingName = parseCharset(connection),
                headers = headerFields
            )
        } catch (e: Throwable) {
            // This check must run before finally calls removeConnection, which clears the
            // cancelled mark.
            if (isCancelledConnection(connection)) {
                throw CancellationException("request cancelled").also { it.initCause(e) }
            }
            throw e
        } finally {
            removeConnection(connection, detached, detachedScopeId)
            connection.disconnect()
        }
    }

    override fun createSession(detached: Boolean): FlowNetSessionLike {
        return if (detached) detachedSession else session
    }

    override fun close() {
        // Only non-detached connections are cut off; detached requests outlive close.
        val snapshot = lock.withLock { connections.toList() }
        disconnectAll(snapshot)
    }

    override fun detachScope(detachedScopeId: String) {
        // Removes the whole scope entry, so later removeConnection calls for it find nothing;
        // detached requests without a scope id cannot be reached here.
        val snapshot = lock.withLock { detachedScopes.remove(detachedScopeId)?.toList().orEmpty() }
        disconnectAll(snapshot)
    }

    /**
     * No connection is disconnected; only cookies matching the string are removed.
     */
    override fun cancel(matching: String) {
        cookieJar.removeCookiesMatching(matching)
    }

    override suspend fun execute(request: FlowHttpRequest, detached: Boolean): FlowHttpResponse {
        return sendRequest(request, detached, null)
    }

    private fun buildUrl(url: String, queryParams: Map<String, String>?): URL {
        val encoded = encodeUrl(url)
        if (queryParams.isNullOrEmpty()) {
            return URL(encoded)
        }
        // Existing parameters are re-appended before the extra ones, so duplicates are kept:
        // "a?x=1" with {x=2} gives "a?x=1&x=2".
        val uri = Uri.parse(encoded)
        val builder = uri.buildUpon().clearQuery()
        uri.queryParameterNames.forEach { name ->
            uri.getQueryParameters(name).forEach { value ->
                builder.appendQueryParameter(name, value)
            }
        }
        queryParams.forEach { (name, value) ->
            builder.appendQueryParameter(name, value)
        }
        return URL(builder.build().toString())
    }

    private fun parseCharset(connection: HttpURLConnection): String? {
        // Example: "text/html; charset=UTF-8" gives "UTF-8"; without a charset part the
        // Content-Encoding value is returned.
        val contentType = connection.contentType ?: return connection.contentEncoding
        val charsetPart = contentType
            .split(";")
            .firstOrNull { it.trim().startsWith("charset=", ignoreCase = true) }
            ?.substringAfter("=")
            ?.trim()
        return charsetPart ?: connection.contentEncoding
    }

    private fun isCancelledConnection(connection: HttpURLConnection): Boolean {
        return lock.withLock { connection in cancelledConnections }
    }

    private fun Double.toTimeoutMillis(): Int {
        // Values above Int.MAX_VALUE are clamped instead of overflowing in toInt.
        return ceil(this).coerceAtMost(Int.MAX_VALUE.toDouble()).toInt()
    }

    private fun addConnection(connection: HttpURLConnection, detached: Boolean, detachedScopeId: String?) {
        lock.withLock {
            if (detached) {
                detachedConnections.add(connection)
                // A null or empty scope id leaves the connection only in detachedConnections.
                if (!detachedScopeId.isNullOrEmpty()) {
                    detachedScopes.getOrPut(detachedScopeId) { mutableSetOf() }.add(connection)
                }
            } else {
                connections.add(connection)
            }
        }
    }

    private fun disconnectAll(connectionsSnapshot: List<HttpURLConnection>) {
        if (connectionsSnapshot.isEmpty()) {
            return
        }
        lock.withLock {
            // The mark is set before disconnecting, so the failing request thread already sees it.
            cancelledConnections.addAll(connectionsSnapshot)
        }
        connectionsSnapshot.forEach { it.disconnect() }
    }

    private fun removeConnection(connection: HttpURLConnection, detached: Boolean, detachedScopeId: String?) {
        lock.withLock {
            cancelledConnections.remove(connection)
            if (detached) {
                detachedConnections.remove(connection)
                if (!detachedScopeId.isNullOrEmpty()) {
                    detachedScopes[detachedScopeId]?.let { set ->
                        set.remove(connection)
                        // Empty scope sets are dropped so the map does not keep stale keys.
                        if (set.isEmpty()) {
                            detachedScopes.remove(detachedScopeId)
                        }
                    }
                }
            } else {
                connections.remove(connection)
            }
        }
    }
}
