/*
 * Runs the selector parameters in XML mode. TypedAction rejects null parameters before executeWith
 * is reached.
 */
package com.gardelin.lib.actionflow

class XmlParseAction : TypedAction<SelectorParseParams>(SelectorParseParams::class.java) {
    override suspend fun executeWith(
        params: SelectorParseParams,
        context: ActionRuntimeContext
    ): Any {
        return params.runSelector(xml = true)
    }
}
