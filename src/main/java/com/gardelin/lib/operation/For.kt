/*
 * Expands the model's child items a resolved number of times and concatenates the nodes produced
 * by each pass.
 */
package com.gardelin.lib.operation

/**
 * 数值迭代算子。
 *
 * 循环变量作用域隔离规则：
 *  - 外层仅能访问全局变量
 *  - 内存仅能够访问内存变量和全局变量
 */
class For<T, K>(context: OperationContext<T, K>) : Operation<T, K>(context) {
    override val context = context
    
    override suspend fun operate(model: OperationModel<*>): List<Any?> {
        if (model.items.isNullOrEmpty()) return emptyList()
        
        val variables = context.scope
        val repeatCount = model.resolveCount(variables)
        // A count of zero or less produces nothing.
        if (repeatCount <= 0) return emptyList()
        
        val indexVar = model.resolveIndex(variables)
        val result = mutableListOf<Any?>()
        // The snapshot is taken once, so every pass starts from the same base plus the index. For
        // example, a count of 3 binds the index to 0, 1 and 2.
        val baseVariables = context.copyScope()
        
        // 隔离作用域，循环体内只能访问内存变量+全局变量（保存旧的 parentVars）
        val outerParentVars = context.parentScope
        // The outer parent scope is restored in finally, even if a pass throws.
        context.parentScope = variables

        try {
            for (i in 0 until repeatCount) {
                context.enterScope(baseVariables, mapOf(indexVar to i))
                try {
                    result.addAll(collectItems(model))
                } finally {
                    // The scope is restored after each pass, even on failure.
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
