/*
 * Turns request action parameters into an HTTP request, then sends it through a new session
 * created from the given network context.
 */
package com.gardelin.lib.actionflow

internal object NetServices {
    suspend fun request(
        params: RequestActionParams,
        net: FlowNetContext,
        detached: Boolean,
        scopeSessionId: String?,
    ): FlowHttpResponse {
        // A missing or blank url fails here, before the body is built or a session is created.
        val url = ActionParamUtil.toNonBlankString(params.url) ?: throw IllegalArgumentException("url is empty")
        // The method defaults to GET and is upper-cased, so 'post' becomes POST.
        val method = ActionParamUtil.toNonBlankString(params.method)?.uppercase() ?: "GET"
        val body = params.buildRequestBody()
        val request = FlowHttpRequest(
            url = url,
            method = method,
            queryParams = params.queryParams,
            headers = params.header,
            bodyBytes = body.bytes,
            contentType = body.contentType,
            timeoutMillis = ActionParamUtil.toDouble(params.timeout),
        )
        val session = net.createSession(detached)
        return session.send(request, scopeSessionId)
    }
}
