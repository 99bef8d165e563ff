/*
 * Shows a toast with a required message and a style taken from params.style. A missing or blank
 * message fails with a ParameterError before anything is shown.
 */
package com.gardelin.lib.actionflow

internal class ToastAction : TypedAction<ToastActionParams>(ToastActionParams::class.java) {
    override suspend fun executeWith(params: ToastActionParams, context: ActionRuntimeContext): ActionRunResult {
        val message = ActionParamUtil.toNonBlankString(params.message)
            ?: return ActionRunResult.Failure(ActionFlowError.ParameterError("message", "message is empty"))
        val styleRaw = ActionParamUtil.toNonBlankString(params.style)?.lowercase()
        // Matching is case-insensitive because the style is lowercased first. A missing, blank or
        // unrecognised style such as "danger" falls back to info.
        val style = when (styleRaw) {
            "success" -> ActionToastStyle.success
            "warning" -> ActionToastStyle.warning
            "error" -> ActionToastStyle.error
            "info", null -> ActionToastStyle.info
            else -> ActionToastStyle.info
        }
        context.showToast(message = message, style = style)
        return ActionRunResult.Success(null)
    }
}
