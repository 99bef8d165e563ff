/*
 * Central WorkManager scheduling for the widgets, backed by the "_widget_config" preferences that
 * hold the refresh interval and the last refresh time. ensureScheduled is the entry point: an
 * interval of 0 cancels both jobs, and otherwise it enqueues the periodic watchdog and then the
 * one-time OptimizedWorker. The worker's start delay is derived from the last refresh time. When
 * that worker runs it calls markRefreshed, which stores the current time and calls ensureScheduled
 * again, so each run enqueues the next. The watchdog re-runs ensureScheduled every 15 minutes in
 * case that chain stops.
 */
package com.rentevio.app.widget

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.rentevio.MApp
import com.rentevio.app.UserCenter
import java.util.concurrent.TimeUnit

/**
 * 集中管理 WorkManager 调度。
 *
 * 整套调度采用「心跳 + 看门狗」双保险架构：
 *   - OptimizedWorker 一次性工作：负责更新 Widget；
 *   - WidgetWatchdogWorker 周期任务：每 15 分钟唤醒一次，
 *     重新安排心跳任务，并通过 REPLACE 消除重复。
 */
object WidgetConfigCenter {

    /**
     * Unique-work name shared by enqueueWatchdog and stopScheduling; the cancel only reaches the
     * periodic job because both use this same name.
     */
    private const val WATCHDOG_NAME = "WidgetWatchdog"

    /**
     * 入队主要的OptimizedWorker，并提供初始延迟参数以控制首次执行时间。
     */
    fun enqueueOptimizedWork() {
        // An interval of 0 means refreshing is off, so both jobs are cancelled instead of
        // enqueuing a new one.
        if (getInterval() == 0L) {
            stopScheduling()
            return
        }

        val lastTime = getLastIntervalTime()
        // The delay is the time left until lastTime + interval, clamped at 0. For example, with an
        // interval of 300000 and the last refresh 120000 ms ago, the delay is 180000 ms. If the
        // last refresh is older than one interval, or lastTime is 0, the job may start at once.
        val initialDelay = maxOf(0L, lastTime + getInterval() - System.currentTimeMillis())

        // The job needs a connected network, and on retry its backoff grows linearly in steps of
        // 15 seconds.
        val request = OneTimeWorkRequest.Builder(OptimizedWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                15,
                TimeUnit.SECONDS
            ).build()

        // REPLACE drops any pending OptimizedWorker under this name, so repeated calls leave a
        // single pending refresh with the newly computed delay.
        getWorkManager().enqueueUniqueWork(
            "OptimizedWorker",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    /**
     * 入队看门狗周期任务：每 15 分钟唤醒一次，确保心跳链存活。
     * 采用 KEEP 策略，重复入队不会重置已有的周期任务。
     */
    fun enqueueWatchdog() {
        // 15 minutes is WorkManager's minimum period for periodic work.
        val request = PeriodicWorkRequest.Builder(
            WidgetWatchdogWorker::class.java,
            15, TimeUnit.MINUTES
        ).build()

        getWorkManager().enqueueUniquePeriodicWork(
            WATCHDOG_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }

    fun getWorkManager(): WorkManager {
        return WorkManager.getInstance(MApp.context)
    }

    fun getConfigPrefs(): SharedPreferences {
        return MApp.context.getSharedPreferences("_widget_config", Context.MODE_PRIVATE)
    }

    /**
     * 获取配置的间隔时间。
     * @return 间隔时间（毫秒）
     */
    fun getInterval(): Long {
        // The stored value is in milliseconds and defaults to 0, meaning refreshing is off. When
        // UserCenter.isVip is false, a non-zero value is raised to at least 300000 ms: 60000
        // becomes 300000, while 600000 stays as it is. A value of 0 passes through unchanged, so
        // it still disables scheduling.
        val interval = getConfigPrefs().getLong("interval", 0)

        // 全局刷新间隔：非 VIP 最小 5 分钟
        return if (!UserCenter.isVip && interval != 0L) maxOf(
            60 * 5 * 1000L,
            interval
        ) else interval
    }

    /**
     * 获取上次执行该操作的时间戳。
     * @return 上次间隔时间（时间戳）
     */
    fun getLastIntervalTime(): Long {
        // Returns 0 when no refresh has been recorded, which makes the first delay in
        // enqueueOptimizedWork 0.
        return getConfigPrefs().getLong("lastIntervalTime", 0)
    }

    /**
     * 确保心跳 + 看门狗都已就位。开机、小部件变化等事件均可调用，
     * 因为底层采用 REPLACE（一次性）/ KEEP（周期），重复调用不会带来重复触发。
     */
    fun ensureScheduled() {
        if (getInterval() == 0L) {
            stopScheduling()
            return
        }
        // 先挂看门狗，再挂心跳
        enqueueWatchdog()
        enqueueOptimizedWork()
    }

    /**
     * 重新安排即将进行的 OptimizedWorker。
     */
    fun reschedule() {
        ensureScheduled()
    }

    /**
     * 设置配置的间隔时间。
     * @param intervalMillis 间隔时间（毫秒）
     */
    fun setInterval(intervalMillis: Long) {
        // The value is written before ensureScheduled runs, so getInterval already reads the new
        // interval when the delay is computed.
        getConfigPrefs().edit {
            putLong("interval", intervalMillis)
        }
        ensureScheduled()
    }

    /**
     * 停止心跳与看门狗（间隔为 0 时调用）。
     */
    fun stopScheduling() {
        Log.d("WidgetConfigCenter", "stopOptimizedWorker: cancel heartbeat & watchdog")
        getWorkManager().cancelUniqueWork("OptimizedWorker")
        getWorkManager().cancelUniqueWork(WATCHDOG_NAME)
    }

    /**
     * 更新上次间隔时间、重新安排调度并刷新小部件。
     * 用于 OptimizedWorker 完成时调用。
     */
    fun markRefreshed() {
        // The timestamp is saved before ensureScheduled, so the next delay is measured from this
        // run and comes out to about one full interval.
        setLastIntervalTime(System.currentTimeMillis())
        ensureScheduled()
        WidgetUpdateManager.updateWidgets()
    }

    fun setLastIntervalTime(time: Long) {
        getConfigPrefs().edit {
            putLong("lastIntervalTime", time)
        }
    }


}
