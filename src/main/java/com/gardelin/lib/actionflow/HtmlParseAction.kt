/*
 * Action that runs the selector parse with the flag false and does not use the runtime context.
 */
package com.gardelin.lib.actionflow

class HtmlParseAction : TypedAction<SelectorParseParams>(SelectorParseParams::class.java) {

    override suspend fun executeWith(params: SelectorParseParams, ctx: ActionRuntimeContext): ActionRunResult =
        params.runSelector(false)
}
