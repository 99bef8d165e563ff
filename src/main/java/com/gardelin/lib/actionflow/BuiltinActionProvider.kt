/*
 * Maps the built-in action names to executor instances.
 */
package com.gardelin.lib.actionflow

/**
 * 内置动作提供者。
 */
class BuiltinActionProvider : ActionProviding {
    /**
     * The getter builds a fresh map with fresh executors on every read; "resultFilter" and
     * "resultfilter" are both accepted and each gets its own ResultFilterAction.
     */
    override val actions: Map<String, ActionExecutable>
        get() = mapOf(
            "cancel" to CancelAction(),
            "error" to ErrorAction(),
            "finish" to FinishAction(),
            "showLoading" to ShowLoadingAction(),
            "hideLoading" to HideLoadingAction(),
            "sleep" to SleepAction(),
            "request" to RequestAction(),
            "clearCookie" to ClearCookieAction(),
            "htmlParse" to HtmlParseAction(),
            "xmlParse" to XmlParseAction(),
            "log" to LogAction(),
            "toast" to ToastAction(),
            "resultFilter" to ResultFilterAction(),
            "resultfilter" to ResultFilterAction()
        )
}
