/*
 * Resolves the referenced DSL against the current scope, expands it into nodes and processes them.
 * A null or empty expansion yields an empty list.
 */
package com.gardelin.lib.operation

/**
 * 模块引用算子：将引用展开为实际节点。
 */
class Include<T, K>(context: OperationContext<T, K>) : Operation<T, K>(context) {
    override val context = context
    
    override suspend fun operate(model: OperationModel<*>): List<Any?> {
        val innerNodes = context.expandNode(model.resolveDsl(context.scope)) ?: return emptyList()
        if (innerNodes.isEmpty()) return emptyList()
        return context.processInnerNodes(innerNodes)
    }
}
