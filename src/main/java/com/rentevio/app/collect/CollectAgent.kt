/*
 * Queues analytics events on one background thread and uploads them in batches. initialize must
 * run first: it loads the cached config, sequence counter and distinct id, starts session
 * tracking, records app_launch, schedules timed flushes and starts a remote config fetch. track
 * stamps the time and session on the caller's thread. persistEvent then filters, numbers and
 * stores the event, and uploads early once the queue reaches the batch size.
 */
package com.rentevio.app.collect

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.rentevio.MApp
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object CollectAgent {

    private const val TAG = "CollectAgent"

    private lateinit var prefs: SharedPreferences
    private lateinit var store: CollectStore

    @Volatile
    private var initialized = false

    @Volatile
    private var userEnabled = true

    @Volatile
    private var config = CollectConfig()

    private var distinctId: String = ""
    private var seq = 0L
    private var flushFuture: ScheduledFuture<*>? = null

    private val gson = Gson()
    /**
     * One thread runs every persist, flush, config refresh and debug snapshot in submission order,
     * so they never overlap. It is marked daemon so it does not hold up JVM exit.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor {
        Thread(it, TAG).apply { isDaemon = true }
    }

    fun initialize(app: Application) {
        if (initialized) return
        prefs = app.getSharedPreferences("__collect", Context.MODE_PRIVATE)
        store = CollectStore(app)
        config = CollectConfig.loadFromPrefs(prefs)
        seq = prefs.getLong("seq", 0L)
        distinctId = MApp.context.getOrCreateDeviceId()
        // Set before attach and track, so track's initialized check does not drop app_launch.
        // attach also creates the session id that this launch event carries.
        initialized = true
        CollectSession.attach(app)
        track("app_launch")

        scheduleFlush()

        executor.execute { refreshConfig() }
    }

    fun track(name: String, props: Map<String, Any?> = emptyMap()) {
        if (!initialized) return
        // Time and session id are read now, on the caller's thread. A queued event therefore keeps
        // the moment and session it happened in, even if a new session starts before the task
        // runs.
        val timestamp = System.currentTimeMillis()
        val sessionId = CollectSession.sessionId
        executor.execute {
            persistEvent(
                name = name, props = props,
                sessionId = sessionId, timestamp = timestamp,
            )
        }
    }

    fun collect(name: String, props: Map<String, Any?> = emptyMap()) = track(name, props)

    fun flushIfInitialized() {
        if (!initialized) return
        executor.execute { flushEvents() }
    }

    // ══════════════════════════════════════════════
    //  Internal — 全部运行在后台线程
    // ══════════════════════════════════════════════

    /** 持久化单条事件 (后台线程) */
    private fun persistEvent(
        name: String, props: Map<String, Any?>,
        sessionId: String, timestamp: Long,
    ) {
        try {
            // These filters read config when the task runs, so a refreshed config also applies to
            // events queued before it arrived.
            if (!userEnabled || !config.enabled) return
            if (config.disabledEvents?.contains(name) == true) return
            if (!shouldSample()) return

            // The counter rises only for events that pass the filters, and it is persisted so
            // numbering continues after a restart.
            seq += 1
            prefs.edit().putLong("seq", seq).apply()

            val propsJson = gson.toJson(props.filterValues { it != null })
            val eventId = UUID.randomUUID().toString()

            store.insertEvent(
                eventId = eventId, sessionId = sessionId,
                seq = seq, name = name,
                timeMs = timestamp, propsJson = propsJson,
            )

            store.trimQueue(config.maxQueueSize.takeIf { it > 0 } ?: 10000)

            // With batchSize 30, the insert that brings the queue to 30 uploads inline on this
            // thread instead of waiting for the timer.
            if (store.queueSize() >= resolveBatchSize()) {
                flushEvents()
            }
        } catch (e: Exception) {
            Log.e(TAG, "track error: ${e.message}")
        }
    }

    /** flush 上报 (后台线程) */
    private fun flushEvents() {
        try {
            CollectUploader.upload(store, config, distinctId)
        } catch (e: Exception) {
            Log.e(TAG, "flush error: ${e.message}")
        }
    }

    /** 拉取最新配置 (后台线程) */
    private fun refreshConfig() {
        val remote = CollectConfig.fetchRemote(prefs)
        if (remote != null) {
            // The new config is swapped in and the flush is rescheduled so a changed flushInterval
            // takes effect; the flush below runs whether or not the fetch succeeded.
            config = remote
            scheduleFlush()
        }
        flushEvents()
    }

    private fun shouldSample(): Boolean {
        val rate = config.sampleRate
        if (rate >= 100) return true
        if (rate <= 0) return false
        // The hash of distinctId decides, so a device is sampled for all of its events or for
        // none. With rate 25, a remainder of 17 keeps every event and a remainder of 60 drops
        // every one.
        return (kotlin.math.abs(distinctId.hashCode()) % 100) < rate
    }

    private fun resolveBatchSize(): Int = config.batchSize.takeIf { it > 0 } ?: 30

    private fun scheduleFlush() {
        // cancel(false) lets a flush that is already running finish. With flushInterval 15, the
        // first run comes 15 s later, and each later run starts 15 s after the previous one ends.
        flushFuture?.cancel(false)
        val intervalSec = config.flushInterval.takeIf { it > 0 } ?: 15
        flushFuture = executor.scheduleWithFixedDelay({ flushEvents() }, intervalSec.toLong(), intervalSec.toLong(), TimeUnit.SECONDS)
    }

    // ══════════════════════════════════════════════
    //  调试 — 从主线程安全调用
    // ══════════════════════════════════════════════

    /** 调试用: 后台构建全部状态快照, 主线程回调。 */
    fun requestDebugInfo(callback: (String) -> Unit) {
        // Before initialize, the callback fires at once on the caller's thread. Otherwise the
        // snapshot is built on the executor, in order with event writes, and posted back to the
        // main thread.
        if (!initialized) {
            callback("CollectAgent 未初始化（隐私协议未同意，或 init 未执行）")
            return
        }
        val mainHandler = Handler(Looper.getMainLooper())
        executor.execute {
            val text = try {
                buildString {
                    appendLine("distinctId: $distinctId")
                    appendLine("userEnabled: $userEnabled")
                    appendLine("seq: $seq")
                    appendLine("队列事件数: ${store.queueSize()}")
                    appendLine()
                    appendLine("―― 当前配置 ――")
                    appendLine(gson.toJson(config))
                    appendLine()
                    appendLine("―― 最近 20 条(最早在前) ――")
                    store.loadEvents(20).forEach { e ->
                        appendLine("#${e.seq} ${e.name} @${e.timestamp}")
                        appendLine("  ${e.props}")
                    }
                }
            } catch (e: Exception) {
                "读取失败: ${e.message}"
            }
            mainHandler.post { callback(text) }
        }
    }
}
