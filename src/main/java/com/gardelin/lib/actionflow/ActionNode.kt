/*
 * Node variants a flow is built from: one named action with its parameters, or ActionConfig items
 * run under a serial or concurrent operation context, each with a policy and optional id.
 */
package com.gardelin.lib.actionflow

/**
 * 动作节点。
 */
internal sealed class ActionNode {
    data class Action(
        val policy: ActionPolicy,
        val id: String?,
        val action: String,
        val params: Map<String, Any?>
    ) : ActionNode()

    data class Sequential(
        val policy: ActionPolicy,
        val id: String?,
        val items: List<ActionConfig>,
        val context: SerialActionOperationContext
    ) : ActionNode()

    data class Concurrent(
        val policy: ActionPolicy,
        val id: String?,
        val items: List<ActionConfig>,
        val context: ConcurrentActionOperationContext
    ) : ActionNode()
}
