/*
 * Action that passes the log text, which may be null, to the context's message and returns success
 * with no value.
 */
package com.gardelin.lib.actionflow

class LogAction : TypedAction<LogActionParams>(LogActionParams::class.java) {
    override suspend fun executeWith(params: LogActionParams, ctx: ActionRuntimeContext): ActionRunResult {
        ctx.setMessage(params.log)
        return ActionRunResult.Success(null)
    }
}
