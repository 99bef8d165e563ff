package com.gardelin.lib.actionflow

import kotlinx.coroutines.Deferred

class FlowHandle(
    val context: ActionContext,
    private val resultDeferred: Deferred<ActionRunResult>,
) {
    /**
     * Suspends until the flow result is ready. Rethrows if the deferred failed or was cancelled.
     */
    suspend fun await(): ActionRunResult = resultDeferred.await()
}
