/*
 * An action that calls cancel on its runtime context and then succeeds with a null result.
 */
package com.gardelin.lib.actionflow

class CancelAction : TypedAction<EmptyParams>(EmptyParams::class.java) {
    override suspend fun executeWith(params: EmptyParams, context: ActionRuntimeContext): ActionRunResult {
        context.cancel()
        return ActionRunResult.Success(null)
    }
}
