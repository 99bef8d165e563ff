/*
 * Applies the DataItemConfig scheme to HtmlSelector nodes. toModel turns an "op" selector with
 * props and an action into an OperationModel with stringified prop values. evaluateNode hands a
 * selector to its own parse with the context scope.
 */
package com.gardelin.datasource.context

import com.gardelin.datasource.model.HtmlSelector
import com.gardelin.lib.operation.OperationContext
import com.gardelin.lib.operation.OperationModel
import com.gardelin.lib.vparser.util.ValueStringifier

internal class HtmlSelectorConfigOperationContext(data: HashMap<String, Any?>): OperationContext<HtmlSelector, HtmlSelector>(data) {
    /**
     * 将节点转换为model
     */
    override fun toModel(model: HtmlSelector): OperationModel<*>? {
        // Same rule: only type "op", matched case-insensitively, becomes a model.
        return when (model.type?.lowercase()) {
            "op" -> {
                // Missing props or action gives null, so the selector is not treated as an
                // operation.
                model.props?.let { props ->
                    val actionName = model.action ?: return null
                    // Keys keep their order, and each value becomes a parse string.
                    val newProps = props.mapValuesTo(mutableMapOf()) {
                        return@mapValuesTo ValueStringifier.toParseString(it.value)
                    }
                    return OperationModel<HtmlSelector>(actionName, newProps, model.items)
                }
            }
            else -> null
        }
    }

    /**
     * 处理单个配置
     */
    override suspend fun evaluateNode(selector: HtmlSelector): Any? {
        // The scope map supplies the values the selector's parse works with.
        return selector.parse(scope)
    }
}
