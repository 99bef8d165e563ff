package com.gardelin.lib.operation

/**
 * 算子节点体系：所有模板逻辑算子（if/forEach/for/include）的抽象基类。
 *
 * 职责：
 *  - [operate]：执行算子语义，返回展开后的节点列表
 *  - [collectItems]：通用辅助方法，将模型中的子项交由上下文二次解析
 */
abstract class Operation<T, K>(open val context: OperationContext<T, K>) {

    /**
     * 通用辅助：取出当前模型的子节点列表，交由上下文 [processInnerNodes] 解析合并。
     *
     * 子类在各自的 [operate] 中按需调用，无需重复编写解析逻辑。
     */
    suspend fun collectItems(model: OperationModel<*>): List<Any?>
    {
        // Null items count as an empty list, so processInnerNodes always receives a list.
        val items = model.items ?: emptyList()
        return context.processInnerNodes(items)
    }

    /**
     * 主执行方法：根据算子类型展开模板节点。
     *
     * @param model 算子内容模型
     * @return 展开后的子节点列表
     */
    abstract suspend fun operate(model: OperationModel<*>): List<Any?>?
}
