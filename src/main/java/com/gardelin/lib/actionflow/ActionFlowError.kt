/*
 * A closed set of action flow failure kinds, each mapped by toDisplayMessage to a message for
 * display.
 */
package com.gardelin.lib.actionflow

sealed class ActionFlowError {
    data class Common(val msg: String) : ActionFlowError()
    data class FetchFailed(val msg: String) : ActionFlowError()
    data class ParseError(val details: String) : ActionFlowError()
    data object InvalidParameters : ActionFlowError()
    data object Unknown : ActionFlowError()
    data class ParameterError(val name: String, val reason: String) : ActionFlowError()

    fun toDisplayMessage(): String {
        /**
         * The class is sealed, so this when needs no else branch, and each new subtype forces a
         * new branch here.
         */
        return when (this) {
            is Common -> "失败: $msg"
            is FetchFailed -> "抓取失败: $msg"
            is ParseError -> "解析规则失效: $details"
            InvalidParameters -> "参数解析错误"
            Unknown -> "未知异常"
            is ParameterError -> "参数【$name】解析错误 $reason"
        }
    }
}
