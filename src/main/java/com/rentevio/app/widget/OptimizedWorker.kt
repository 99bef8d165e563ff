/*
 * One-time WorkManager job that performs each widget refresh by calling
 * WidgetConfigCenter.markRefreshed. That call records the time, enqueues the next run and updates
 * the widgets.
 */
package com.rentevio.app.widget

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * 主要的Worker，用于一次性Work请求。
 *
 * 所有异常一律用 Throwable 兜底：失败时重新安排整套调度并重试。
 */
class OptimizedWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * 执行后台任务的主要方法：记录刷新时间、重新安排调度并更新小部件。
     *
     * @return Result.success() 或 Result.retry()
     */
    override suspend fun doWork(): Result {
        return try {
            // 更新上次间隔时间（内部会同时重新安排所有任务并通知 Widget 刷新）
            WidgetConfigCenter.markRefreshed()
            Result.success()
        } catch (e: Throwable) {
            Log.e("OptimizedWorker", "doWork failed, will retry", e)
            // 出错重试，但同时把整套调度重新安排，绝不让调度链断裂
            runCatching { WidgetConfigCenter.ensureScheduled() }
            Result.retry()
        }
    }
}
