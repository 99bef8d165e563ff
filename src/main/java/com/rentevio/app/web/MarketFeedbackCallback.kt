/*
 * Adapts EvaluateHelper's rating callback to the suspended marketFeedback call, resuming it once
 * with "result" set to bad, good, unknown or cancel.
 */
package com.rentevio.app.web

import com.rentevio.app.util.EvaluateHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class MarketFeedbackCallback(
    private val continuation: Continuation<Any?>
) : EvaluateHelper.Callback {

    override fun onResult(response: Int) {
        val result = when (response) {
            0 -> "bad"   // 不满意
            1 -> "good"  // 满意
            else -> "unknown"
        }
        continuation.resume(mapOf("result" to result))
    }

    override fun onCancel() {
        continuation.resume(mapOf("result" to "cancel"))
    }
}
