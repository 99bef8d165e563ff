/*
 * Sets a begin message, suspends for params.timestamp milliseconds, then sets an end message.
 */
package com.gardelin.lib.actionflow

import kotlinx.coroutines.delay

internal class SleepAction : TypedAction<SleepActionParams>(SleepActionParams::class.java) {
    override suspend fun executeWith(params: SleepActionParams, context: ActionRuntimeContext): ActionRunResult {
        context.setMessage("sleep begin")
        // toLong truncates fractions, so "1500.9" waits 1500 ms. Missing, unparsable, zero or
        // negative values skip the delay, but both messages are still set.
        val millis = ActionParamUtil.toDouble(params.timestamp)?.toLong()
        if (millis != null && millis > 0L) {
            delay(millis)
        }
        context.setMessage("sleep end")
        return ActionRunResult.Success(null)
    }
}
