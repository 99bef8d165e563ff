/*
 * Host-side callbacks the flow uses to show progress, toasts and final status.
 */
package com.gardelin.lib.actionflow

interface ActionUIFeedback {
    fun setProgress(percent: Int)

    fun hideLoading()

    fun showToast(message: String, style: ActionToastStyle)

    fun showFinalStatus(status: ActionUIFinalStatus?, delaySeconds: Double)
}
