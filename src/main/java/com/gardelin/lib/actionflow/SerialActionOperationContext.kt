package com.gardelin.lib.actionflow

internal class SerialActionOperationContext(
    actionContext: ActionContext,
    baseFlowData: Map<String, Any?>,
    optionalFlowData: Map<String, Any?>? = null,
) : ActionOperationContext<Unit>(actionContext, ActionOperationContextMode.serial, baseFlowData, optionalFlowData) {

    override suspend fun evaluateNode(config: ActionConfig) {
        // Configs that parseConfig returns null for are skipped silently.
        val node = parseConfig(config) ?: return
        runNode(node, this)
    }
}
