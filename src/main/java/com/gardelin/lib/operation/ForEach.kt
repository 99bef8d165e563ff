/*
 * Iterates a resolved collection and binds the index, plus optionally the key variable, to each
 * element. It expands the child items once per element and concatenates the results.
 */
package com.gardelin.lib.operation

import com.gardelin.lib.vparser.util.TextUtils

/**
 * 集合遍历算子。
 *
 * 循环变量作用域隔离规则：
 *  - 外层仅能访问全局变量
 *  - 内存仅能够访问内存变量和全局变量
 */
class ForEach<T, K>(context: OperationContext<T, K>) : Operation<T, K>(context) {
    override val context = context
    
    override suspend fun operate(model: OperationModel<*>): List<Any?> {
        if (model.items.isNullOrEmpty()) return emptyList()
        
        val variables = context.scope
        // A null collection produces nothing.
        val items = model.resolveItems(variables) ?: return emptyList()
        val keyVar = model.resolveKey(variables)
        val indexVar = model.resolveIndex(variables)
        
        // 展平为元素列表；Map 按 key 排序后取其 value
        val flattened = mutableListOf<Any?>()
        
        // Lists and arrays keep their order. Maps are sorted by the key's string form, so {b:2,
        // a:1} yields [1, 2] and "10" sorts before "9". Any other value is iterated as a single
        // element.
        when (items) {
            is List<*> -> flattened.addAll(items)
            is Array<*> -> flattened.addAll(items.asList())
            is Map<*, *> -> {
                val sortedEntries = items.entries
                    .sortedBy { it.key?.toString() ?: "" }
                flattened.addAll(sortedEntries.map { it.value })
            }
            else -> flattened.add(items)
        }
        
        val result = mutableListOf<Any?>()
        // The snapshot is taken once, so each element starts from the same base variables.
        val baseVariables = context.copyScope()
        
        // The parent scope is swapped for the loop and restored in finally, even if an element
        // throws.
        val outerParentVars = context.parentScope
        // 隔离作用域，循环体内只能访问内存变量+全局变量
        context.parentScope = variables

        try {
            for (index in flattened.indices) {
                val item = flattened[index]
                // The index is always bound. The key variable is bound only when its name is
                // non-empty and the item is non-null.
                val itemVars = mutableMapOf<String, Any>(indexVar to index)
                if (!TextUtils.isEmpty(keyVar) && item != null) {
                    itemVars[keyVar!!] = item
                }
                context.enterScope(baseVariables, itemVars)
                try {
                    result.addAll(collectItems(model))
                } finally {
                    // The scope is restored after each element, even on failure.
                    context.restoreScope(variables)
                }
            }
        } finally {
            // 恢复外层作用域
            context.parentScope = outerParentVars
        }
        return result
    }
}
