/*
 * Runs a Runnable repeatedly on the main thread by having a Handler post message 0 to itself. Each
 * tick records its time and queues the next before running the task. scheduleNext, runNow and
 * cancel clear any pending tick first, so at most one is queued.
 */
package com.rentevio.app.page.home

import android.os.Handler
import android.os.Looper
import android.os.Message

class IntervalHelper(intervalMillis: Long, private val runnable: Runnable) {
    private var intervalMillis:Long = intervalMillis
    private var lastTickTime: Long = 0
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                lastTickTime = System.currentTimeMillis()
                if (getIntervalMillis() > 0) {
                    // Queued before the runnable runs, so a cancel() from inside the runnable also
                    // drops this tick; an interval of 0 or less ends the repeat.
                    sendEmptyMessageDelayed(0, getIntervalMillis())
                }
                getRunnable().run()
            }
        }
    }

    fun setIntervalMillis(millis: Long) {
        intervalMillis = millis
        scheduleNext()
    }

    fun getIntervalMillis(): Long {
        return intervalMillis
    }

    fun getRunnable(): Runnable {
        return runnable
    }

    /**
     * Fires at once; the tick handler then restarts the interval from now.
     */
    fun runNow() {
        handler.removeMessages(0)
        handler.sendEmptyMessage(0)
    }

    /**
     * Only moves the base that scheduleNext measures from; nothing is rescheduled here.
     */
    fun setLastTickTime(tick: Long) {
        lastTickTime = tick
    }

    // Schedules the next tick relative to the last one; fires immediately if it is already overdue.
    fun scheduleNext() {
        handler.removeMessages(0)
        if (intervalMillis > 0) {
            // E.g. last tick 1000, interval 500, now 1200 gives 300 ms; now 1600 gives -100 and
            // fires immediately, as does a lastTickTime still at 0.
            val ok = lastTickTime + intervalMillis - System.currentTimeMillis()
            if (ok < 0) {
                handler.sendEmptyMessage(0)
            } else {
                handler.sendEmptyMessageDelayed(0, ok)
            }
        }
    }

    fun cancel() {
        handler.removeMessages(0)
    }
}
