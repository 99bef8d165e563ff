/*
 * Network boundary for action flows; by default, sessions and sendRequest route every request into
 * execute.
 */
package com.gardelin.lib.actionflow

interface FlowNetContext {
    suspend fun execute(request: FlowHttpRequest, detached: Boolean): FlowHttpResponse

    /**
     * By default, scopeSessionId is dropped and the call goes to execute.
     */
    suspend fun sendRequest(
        request: FlowHttpRequest,
        detached: Boolean,
        scopeSessionId: String?,
    ): FlowHttpResponse = execute(request, detached)

    fun createSession(detached: Boolean): FlowNetSessionLike = FlowNetSession(this, detached)

    fun detachScope(detachedScopeId: String) {}
    fun cancel(matching: String)
    fun close()
}
