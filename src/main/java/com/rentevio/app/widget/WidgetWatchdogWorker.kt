/*
 * Periodic WorkManager job enqueued by WidgetConfigCenter.enqueueWatchdog; each run calls
 * ensureScheduled to re-enqueue the refresh worker.
 */
package com.rentevio.app.widget

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * 桌面组件看门狗：每 15 分钟被 WorkManager 唤醒一次，重新确保心跳任务已入队。
 */
class WidgetWatchdogWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        try {
            // 只需保证心跳入队即可
            WidgetConfigCenter.ensureScheduled()
        } catch (e: Throwable) {
            Log.e("WidgetWatchdog", "ensureScheduled failed", e)
        }
        // Always returns success, so an error is only logged and the next periodic run tries
        // again.
        return Result.success()
    }
}
