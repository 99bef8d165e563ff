package com.gardelin.datasource.context

import com.gardelin.datasource.model.DataItemConfig
import com.gardelin.lib.operation.OperationContext
import com.gardelin.lib.operation.OperationModel
import java.util.Locale

class DataItemConfigOperationContext(data: HashMap<Any?, Any?>): OperationContext<DataItemConfig, DataItemConfig>(data) {
    /**
     * 将节点转换为模型
     */
    override fun toModel(model: DataItemConfig): OperationModel? {
        // Locale.ROOT makes "OP" match "op" under any default locale; other types give no model.
        return when (model.type?.toLowerCase(Locale.ROOT)) {
            "op" -> {
                model.props?.let { props ->
                    val actionName = model.action ?: return null
                    val newProps = props.mapValuesTo(mutableMapOf()) {
                        // Null prop values become "".
                        return@mapValuesTo it.value?.toString() ?: ""
                    }
                    return OperationModel(actionName, newProps, model.items)
                }
            }
            else -> null
        }
    }

    /**
     * 需要执行operation时的处理
     */
    override suspend fun evaluateNode(config: DataItemConfig): Any? {
        return config.parseRequest(scope)
    }
}
