/*
 * OkHttp interceptor that reports the host, outcome, HTTP code and elapsed time of each request as
 * a data_fetch event.
 */
package com.rentevio.app.collect

import okhttp3.Interceptor
import okhttp3.Response

class CollectNetMonitor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Requests to the collect API, such as the config fetch, pass through untracked, so they
        // do not feed events about themselves back into the queue.
        if (request.url.encodedPath.contains("/api/collect")) return chain.proceed(request)

        val start = System.currentTimeMillis()
        return try {
            val resp = chain.proceed(request)
            CollectAgent.track(
                "data_fetch",
                mapOf(
                    "host" to request.url.host,
                    "success" to resp.isSuccessful,
                    "cost_ms" to (System.currentTimeMillis() - start),
                    "code" to resp.code,
                )
            )
            resp
        } catch (e: Exception) {
            // A call that throws is recorded with code 0, and the exception is rethrown unchanged
            // to the caller.
            CollectAgent.track(
                "data_fetch",
                mapOf(
                    "host" to request.url.host,
                    "success" to false,
                    "cost_ms" to (System.currentTimeMillis() - start),
                    "code" to 0,
                )
            )
            throw e
        }
    }
}
