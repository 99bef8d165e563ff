/*
 * A one-way cancellation flag that is never reset, kept atomic so that every thread sees the
 * change.
 */
package com.gardelin.lib.actionflow

import java.util.concurrent.atomic.AtomicBoolean

class CancellationToken {
    private val cancelled = AtomicBoolean(false)

    fun cancel() {
        cancelled.set(true)
    }

    fun isCancelled(): Boolean {
        return cancelled.get()
    }
}
