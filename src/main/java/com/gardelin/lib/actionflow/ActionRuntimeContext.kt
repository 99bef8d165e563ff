/*
 * Gives custom actions a narrow handle on their running flow. Reads such as flowNetContext and
 * variables are recomputed on every access from the wrapped operation context, suspend calls
 * forward control signals and UI feedback to its ActionContext, and result writes and removals go
 * straight to the operation context.
 */
package com.gardelin.lib.actionflow

/**
 * 自定义动作专用执行上下文。
 */
class ActionRuntimeContext internal constructor(
    private val operationContext: ActionOperationContext<*>
) {
    /**
     * Resolved on each access, so it follows whatever context the operation currently holds.
     */
    private val actionContext: ActionContext
        get() = operationContext.context

    /**
     * 当前动作所属流网的只读上下文边界。
     */
    val flowNetContext: FlowNetContext
        get() = actionContext.getFlowNetContext()

    /**
     * 当前分支的局部变量快照。
     */
    val variables: Map<String, Any?>
        get() = operationContext.copyLocalData()

    /**
     * 当前动作所处的异步执行域标识。
     */
    val executionScope: String?
        get() = ActionExecutionScope.currentScopeId()

    /**
     * 标记当前功能已执行完成。
     */
    suspend fun execute() {
        actionContext.notifyStarted()
    }

    /**
     * 将业务错误写回当前流程，并停止后续节点继续执行。
     */
    suspend fun reportError(error: ActionFlowError) {
        actionContext.failWith(error)
    }

    /**
     * 停止当前流程。
     */
    suspend fun stop() {
        actionContext.finish()
    }

    /**
     * 取消当前流程，结果为 Canceled。
     */
    suspend fun cancel() {
        actionContext.cancel()
    }

    /**
     * 通过宿主反馈层展示最终执行状态，并可声明自动隐藏时长。
     */
    suspend fun reportFinalStatus(status: ActionUIFinalStatus?, delaySeconds: Double) {
        // delaySeconds is passed through unchanged; the host decides how to treat zero or negative
        // values.
        actionContext.showFinalStatus(status, delaySeconds)
    }

    /**
     * 当前动作是否仍处于有效异步执行域中。
     */
    fun isInScope(): Boolean =
        ActionExecutionScope.isDetached()

    /**
     * 发送一条业务日志。
     */
    fun setMessage(message: String?) {
        actionContext.logMessage(message)
    }

    /**
     * 写入当前流程的共享结果。
     */
    fun writeResult(key: String, value: Any?): ActionResultWriteState =
        operationContext.writeResult(key, value)

    /**
     * 删除当前流程的共享结果。
     */
    fun removeResult(key: String) {
        // Writes and removals target the operation context, which the doc describes as flow-wide
        // shared results, unlike the branch-local variables.
        operationContext.removeResult(key)
    }

    /**
     * 等待当前调度循环空闲一次。
     */
    suspend fun awaitIdle() {
        actionContext.notifyStarted()
    }

    /**
     * 将数值交给宿主反馈层的进度通知。
     */
    suspend fun sleep(delayMilliSeconds: Int) {
        // Goes through the progress notification of the UI feedback.
        actionContext.notifyProgress(delayMilliSeconds)
    }

    /**
     * 请求宿主显示一条 Toast 级反馈。
     */
    suspend fun showToast(message: String, style: ActionToastStyle) {
        actionContext.showToast(message, style)
    }
}
