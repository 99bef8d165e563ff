/*
 * A progress that parses as an integer is clamped and passed to context.sleep. Without a parsable
 * progress, the action waits on context.awaitIdle instead.
 */
package com.gardelin.lib.actionflow

internal class ShowLoadingAction : TypedAction<ShowLoadingActionParams>(ShowLoadingActionParams::class.java) {
    override suspend fun executeWith(params: ShowLoadingActionParams, context: ActionRuntimeContext): ActionRunResult {
        val percent = ActionParamUtil.toInt(params.progress)
        if (percent != null) {
            // For example, 150 becomes 100 and -5 becomes 0.
            val p = percent.coerceIn(0, 100)
            context.sleep(p)
        } else {
            context.awaitIdle()
        }
        return ActionRunResult.Success(null)
    }
}
