/*
 * Turns one configuration node into its typed runtime form. The action name, id and policy are
 * first resolved through VParser against the context map and the optional config file.
 * "concurrent" and "sequential", matched in any case, become container nodes that hold their child
 * configs unparsed. Any other action name becomes a leaf Action whose params are resolved
 * recursively.
 */
package com.gardelin.lib.actionflow

import com.gardelin.lib.vparser.VParser
import java.io.File

data class ActionConfig(
    val id: String? = null,
    val action: String? = null,
    val op: String? = null,
    val props: Map<String, String>? = null,
    val items: List<ActionConfig>? = null,
    val policy: String? = null,
    val params: Map<String, Any?>? = null
) {
    /**
     * 将当前配置节点解析为执行期强类型
     */
    fun parse(ctxMap: Map<*, *>?, configFile: File? = null): ParsedActionNode {
        val parsedAction = VParser.parse(action, ctxMap, configFile)
        // An id that resolves to an empty string becomes null, so the node carries no id.
        val resolvedId = VParser.parse(id, ctxMap, configFile)!!.takeIf { it.isNotEmpty() }
        val resolvedPolicyStr = VParser.parse(policy, ctxMap, configFile)
        val policyVal = ActionPolicy.parse(resolvedPolicyStr)

        return when (parsedAction!!.lowercase()) {
            "concurrent" -> ParsedActionNode.Concurrent(policyVal, resolvedId, items ?: emptyList())
            "sequential" -> ParsedActionNode.Sequential(policyVal, resolvedId, items ?: emptyList())
            else -> {
                // Only leaf actions resolve their params.
                val resolvedParams = params?.let { resolveParams(it, ctxMap, configFile) } ?: emptyMap()
                ParsedActionNode.Action(policyVal, resolvedId, parsedAction, resolvedParams)
            }
        }
    }
}
