/*
 * An action that reads its pattern as text, fails with a ParameterError if the pattern is missing,
 * and otherwise passes it to cancel on flowNetContext.
 */
package com.gardelin.lib.actionflow

class ClearCookieAction : TypedAction<ClearCookieActionParams>(ClearCookieActionParams::class.java) {
    override suspend fun executeWith(
        params: ClearCookieActionParams,
        context: ActionRuntimeContext
    ): ActionRunResult {
        val pattern = ActionParamUtil.toText(params.pattern)
            ?: return ActionRunResult.Failure(ActionFlowError.ParameterError("pattern", "The parameter has not been obtained"))
        context.flowNetContext.cancel(pattern)
        return ActionRunResult.Success(null)
    }
}
