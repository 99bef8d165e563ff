/*
 * Outcome of an action run: returned data or an ActionFlowError.
 */
package com.gardelin.lib.actionflow

/**
 * 动作执行结果。
 */
sealed class ActionRunResult {
    data class Success(val data: Any?) : ActionRunResult()

    data class Failure(val error: ActionFlowError) : ActionRunResult()
}
