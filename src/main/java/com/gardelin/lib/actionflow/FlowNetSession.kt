/*
 * Session bound to one context and one detached flag; each send forwards to the context's
 * sendRequest with that flag.
 */
package com.gardelin.lib.actionflow

internal class FlowNetSession(
    private val netContext: FlowNetContext,
    private val detached: Boolean,
) : FlowNetSessionLike {
    override suspend fun send(request: FlowHttpRequest, scopeSessionId: String?): FlowHttpResponse {
        return netContext.sendRequest(request, detached, scopeSessionId)
    }
}
