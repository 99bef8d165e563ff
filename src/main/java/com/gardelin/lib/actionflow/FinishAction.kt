/*
 * Stops the running flow through its context, then returns success with no value.
 */
package com.gardelin.lib.actionflow

class FinishAction : TypedAction<EmptyParams>(EmptyParams::class.java) {
    override suspend fun executeWith(params: EmptyParams, context: ActionRuntimeContext): ActionRunResult {
        context.stop()
        return ActionRunResult.Success(null)
    }
}
