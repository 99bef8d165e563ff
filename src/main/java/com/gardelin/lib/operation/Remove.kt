/*
 * Deletes the path named by the "key" prop from the shared data map. It returns an empty list so
 * the node adds nothing to the output.
 */
package com.gardelin.lib.operation

import com.gardelin.lib.vparser.VParser
import com.gardelin.lib.vparser.util.TextUtils

/**
 * 移除指令
 */
internal class Remove<T, K>(context: OperationContext<T, K>) : Operation<T, K>(context) {
    override val context: OperationContext<T, K> = context

    suspend override fun operate(model: OperationModel<*>): List<Any?>? {
        val data = context.data
        val scope = context.scope
        val key: String? = model.resolveKey(scope)
        if (!TextUtils.isEmpty(key)) {
            // The result is copied back into the same map instance, keeping the reference the
            // scope wraps. A non-map result leaves data unchanged.
            val out = VParser.removePath(data, key)
            @Suppress("UNCHECKED_CAST")
            (out as? Map<String, Any?>)?.let { root ->
                data.clear()
                data.putAll(root)
            }
        }
        return emptyList()
    }
}
