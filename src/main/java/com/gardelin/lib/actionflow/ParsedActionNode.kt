/*
 * Parsed action config: either one action with its name and params, or a Sequential or Concurrent
 * group of child configs, each carrying a policy and an optional id.
 */
package com.gardelin.lib.actionflow

sealed class ParsedActionNode {
    data class Action(val policy: ActionPolicy, val id: String?, val action: String, val params: Map<String, Any?>) : ParsedActionNode()
    data class Sequential(val policy: ActionPolicy, val id: String?, val items: List<ActionConfig>) : ParsedActionNode()
    data class Concurrent(val policy: ActionPolicy, val id: String?, val items: List<ActionConfig>) : ParsedActionNode()
}
