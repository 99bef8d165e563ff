/*
 * UI feedback that ignores every call, for running actions with nothing to display.
 */
package com.gardelin.lib.actionflow

class NoopActionUIFeedback : ActionUIFeedback {
    override fun showToast(message: String, style: ActionToastStyle) = Unit
    override fun setProgress(progress: Int) = Unit
    override fun showFinalStatus(status: ActionUIFinalStatus?, autoDismissSeconds: Double) = Unit
    override fun hideLoading() = Unit
}
