package com.gardelin.lib.actionflow

/**
 * 动作执行器的基本接口
 */
interface ActionExecutable {
    /**
     * 返回该执行单元关联的类型。
     */
    fun getExecutableClass(): Class<*>

    /**
     * 执行动作。
     * @param params 本次执行的参数
     * @param context 流程上下文共享状态
     * @return 执行结果
     */
    suspend fun execute(
        params: ActionParameters?,
        context: ActionRuntimeContext
    ): Any?
}
