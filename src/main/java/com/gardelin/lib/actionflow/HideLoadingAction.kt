/*
 * Action that ends the loading UI: it maps the status text to a final status, then hands that
 * status and a delay in seconds to the runtime context.
 */
package com.gardelin.lib.actionflow

class HideLoadingAction : TypedAction<HideLoadingActionParams>(HideLoadingActionParams::class.java) {
    override suspend fun executeWith(params: HideLoadingActionParams, ctx: ActionRuntimeContext): ActionRunResult {
        // The 1.5-second fallback applies only when toSeconds yields null.
        val delaySeconds = ActionParamUtil.toSeconds(params.delay, 1500.0) ?: 1.5
        // Matching ignores case; a missing or unrecognised status gives null, which is still
        // reported.
        val status = when (ActionParamUtil.toNonBlankString(params.status)?.lowercase()) {
            "success" -> ActionUIFinalStatus.Success(params.message)
            "warning" -> ActionUIFinalStatus.Warning(params.message)
            "error" -> ActionUIFinalStatus.Error(params.message)
            else -> null
        }
        ctx.reportFinalStatus(status, delaySeconds)
        return ActionRunResult.Success(null)
    }
}
