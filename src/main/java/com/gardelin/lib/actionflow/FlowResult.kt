/*
 * Success carries the output map, and Error wraps an ActionFlowError and shows it through
 * toDisplayMessage.
 */
package com.gardelin.lib.actionflow

/**
 * Outcome of one flow run.
 */
sealed class FlowResult {
    data class Success(val data: Map<String, Any?>) : FlowResult()

    data object Timeout : FlowResult()

    data object Canceled : FlowResult()

    data class Error(val error: ActionFlowError) : FlowResult() {
        val message: String
            get() = error.toDisplayMessage()
    }
}
