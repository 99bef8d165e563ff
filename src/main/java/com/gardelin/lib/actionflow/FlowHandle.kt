/*
 * Pairs a running flow's context with its pending result, which await suspends for.
 */
package com.gardelin.lib.actionflow

import kotlinx.coroutines.Deferred

class FlowHandle(
    val context: ActionContext,
    private val resultDeferred: Deferred<FlowResult>,
) {
    suspend fun await(): FlowResult = resultDeferred.await()
}
