/*
 * Reports the configured message as a common flow error, using an empty string when unset, and
 * still returns success.
 */
package com.gardelin.lib.actionflow

class ErrorAction : TypedAction<ErrorActionParams>(ErrorActionParams::class.java) {
    override suspend fun executeWith(params: ErrorActionParams, context: ActionRuntimeContext): ActionRunResult {
        val msg = params.errorMsg.orEmpty()
        context.reportError(ActionFlowError.Common(msg))
        return ActionRunResult.Success(null)
    }
}
