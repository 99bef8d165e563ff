/*
 * Network context that sends nothing: each execute returns status 0 with an empty body and no
 * headers, and cancel and close do nothing.
 */
package com.gardelin.lib.actionflow

class NoopFlowNetContext : FlowNetContext {
    internal val cookieJar: FlowCookieJar = FlowCookieJar()

    override suspend fun execute(request: FlowHttpRequest, detached: Boolean): FlowHttpResponse = FlowHttpResponse(
        statusCode = 0,
        bodyBytes = ByteArray(0),
        textEncodingName = null,
        headers = emptyMap(),
    )

    override fun cancel(matching: String) {}

    override fun close() {}
}
