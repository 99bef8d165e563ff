/*
 * Operation context in serial mode. Each config passed to evaluateNode is parsed into a node, and
 * that node is run against this same context; the call suspends until the node finishes.
 */
package com.gardelin.lib.actionflow

internal class SerialActionOperationContext(
    actionContext: ActionContext,
    baseFlowData: Map<String, Any?>,
    optionalFlowData: Map<String, Any?>? = null,
) : ActionOperationContext<Unit>(actionContext, ActionOperationContextMode.serial, baseFlowData, optionalFlowData) {

    override suspend fun evaluateNode(config: ActionConfig) {
        val node = parseConfig(config)
        runNode(node, this)
    }
}
