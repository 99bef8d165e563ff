/*
 * Contract for sending one request within an optional scope session.
 */
package com.gardelin.lib.actionflow

interface FlowNetSessionLike {
    suspend fun send(request: FlowHttpRequest, scopeSessionId: String?): FlowHttpResponse
}
