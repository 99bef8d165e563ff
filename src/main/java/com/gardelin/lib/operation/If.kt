/*
 * Expands the child items only when the flag resolved against the current scope is true.
 * Otherwise, or when there are no items, it returns an empty list.
 */
package com.gardelin.lib.operation

/**
 * 条件渲染算子。
 */
class If<T, K>(context: OperationContext<T, K>) : Operation<T, K>(context) {
    override val context = context
    
    override suspend fun operate(model: OperationModel<*>): List<Any?> {
        if (model.items.isNullOrEmpty()) return emptyList()
        
        val flag = model.resolveFlag(context.scope)
        return if (flag) {
            collectItems(model)
        } else {
            emptyList()
        }
    }
}
