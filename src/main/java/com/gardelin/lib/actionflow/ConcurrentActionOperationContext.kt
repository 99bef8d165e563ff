/*
 * An operation context in concurrent mode that turns each action config into an ActionNode.
 */
package com.gardelin.lib.actionflow

internal class ConcurrentActionOperationContext(
    actionContext: ActionContext,
    baseFlowData: Map<String, Any?>
) : ActionOperationContext<ActionNode>(actionContext, ActionOperationContextMode.concurrent, baseFlowData) {
    override suspend fun evaluateNode(action: ActionConfig): ActionNode {
        val node = parseConfig(action)
        return if (node != null) {
            node
        } else {
            // A config that cannot be parsed becomes a wait-policy placeholder, so evaluation
            // never returns null.
            ActionNode.Action(ActionPolicy.wait, null, "", emptyMap())
        }
    }
}
