/*
 * Writes the resolved "value" prop at the "key" path in the shared data map. A null value or an
 * empty key skips the write. It always returns an empty list, so the node adds nothing to the
 * output.
 */
package com.gardelin.lib.operation

import com.gardelin.lib.vparser.VParser
import com.gardelin.lib.vparser.util.TextUtils

/**
 * 设置路径指令
 */
internal class Set<T, K>(context: OperationContext<T, K>) : Operation<T, K>(context) {
    override val context: OperationContext<T, K> = context

    suspend override fun operate(model: OperationModel<*>): List<Any?>? {
        val data = context.data
        val scope = context.scope
        val value: Any? = model.resolveValue(scope)
        if (null != value) {
            val key: String? = model.resolveKey(scope)
            if (!TextUtils.isEmpty(key)) {
                // The root that setPath returns replaces data's contents in place, so the scope
                // built over data sees the new value.
                val out = VParser.setPath(data, key, value)
                @Suppress("UNCHECKED_CAST")
                (out as? Map<String, Any?>)?.let { root ->
                    data.clear()
                    data.putAll(root)
                }
            }
        }
        return emptyList()
    }
}
