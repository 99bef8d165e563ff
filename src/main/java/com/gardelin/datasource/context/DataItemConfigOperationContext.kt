/*
 * Adapts DataItemConfig nodes to the operation framework. toModel turns an "op" node with props
 * and an action into an OperationModel whose prop values are stringified for parsing. evaluateNode
 * resolves a node's request templates against the context scope.
 */
package com.gardelin.datasource.context

import com.gardelin.datasource.model.DataItemConfig
import com.gardelin.lib.operation.OperationContext
import com.gardelin.lib.operation.OperationModel
import com.gardelin.lib.vparser.util.ValueStringifier

class DataItemConfigOperationContext(data: HashMap<String, Any?>): OperationContext<DataItemConfig, DataItemConfig>(data) {
    /**
     * 将节点转换为模型
     */
    override fun toModel(model: DataItemConfig): OperationModel<*>? {
        // lowercase() is locale-independent, so "OP" matches "op"; other types give no model.
        return when (model.type?.lowercase()) {
            "op" -> {
                // A null props map or a null action both yield no model, so the node is not run as
                // an operation.
                model.props?.let { props ->
                    val actionName = model.action ?: return null
                    // Values are rewritten through ValueStringifier while keys keep their source
                    // order.
                    val newProps = props.mapValuesTo(mutableMapOf()) {
                        return@mapValuesTo ValueStringifier.toParseString(it.value)
                    }
                    // Child items travel with the model unchanged.
                    return OperationModel<DataItemConfig>(actionName, newProps, model.items)
                }
            }
            else -> null
        }
    }

    /**
     * 需要执行operation时的处理
     */
    override suspend fun evaluateNode(config: DataItemConfig): Any? {
        // Returns a resolved copy of the config; the original node is not modified.
        return config.parseRequest(scope)
    }
}
