package com.gardelin.lib.actionflow

/**
 * Loading state of a flow. Flows also run in widget and background renders, where there is no
 * screen, so messages go to the log.
 */
class ActionLoader {
    @Volatile
    var progress: Int = -1
        private set

    fun show(percent: Int) {
        progress = percent
    }

    fun dismiss() {
        progress = -1
    }

    fun message(text: String) {
        println(text)
    }
}

class ActionLoaderUIFeedback(private val loader: ActionLoader) : ActionUIFeedback {
    override fun setProgress(percent: Int) = loader.show(percent)

    override fun hideLoading() = loader.dismiss()

    override fun showToast(message: String, style: ActionToastStyle) = loader.message("[$style] $message")

    override fun showFinalStatus(status: ActionUIFinalStatus?, delaySeconds: Double) {
        loader.dismiss()
        status?.let { loader.message(it.toString()) }
    }
}
