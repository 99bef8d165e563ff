/*
 * Keeps the local bundle store in step with the remote catalog by comparing watermarks.
 * syncThrottled gates calls by wall-clock time and delegates to syncIfNeeded, which seeds built-in
 * bundles into an empty store, reads the remote update time and, if it is newer, diffs for changed
 * entries. fetchAndStore downloads and saves those entries in parallel and returns the ids that
 * saved. The watermark only advances over the leading run of successes, so failed entries come
 * back in a later diff.
 */
package com.rentevio.app.v3

import android.util.Log
import com.rentevio.app.collect.CollectAgent
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * V3 自动同步：水位线对账（仅 v3）。
 *
 * - 仓空 → 解压内置兜底；[syncIfNeeded] 拉 [V3Catalog.diff] 增量块落盘（并发有上限）。
 */
object V3SyncManager {
    private const val TAG = "V3SyncManager"
    private const val DEFAULT_CONCURRENCY = 4

    /**
     * Stops rounds from overlapping; the finally block clears it, so a failing round never leaves
     * it set.
     */
    private val syncing = AtomicBoolean(false)

    /** 上次 [syncThrottled] 执行时间（wall ms），用于拉取节流 */
    @Volatile
    private var lastSyncMs = 0L

    /**
     * 节流：距上次同步不足 [intervalMs] 则跳过。
     *
     * @return 同步成功的模板块数；节流跳过或同步中返回 0
     */
    suspend fun syncThrottled(
        intervalMs: Long = 60_000L,
    ): Int {
        val now = System.currentTimeMillis()
        if (now - lastSyncMs < intervalMs) return 0
        // Recorded before syncing, so a run that fails or returns 0 because another sync is active
        // still starts the throttle window.
        lastSyncMs = now
        return syncIfNeeded()
    }

    /**
     * 执行一次增量同步；已在同步中时快速返回 0。
     *
     * @return 成功落盘的模板块数（本地冷启则含兜底解压的 >0）
     */
    suspend fun syncIfNeeded(concurrency: Int = DEFAULT_CONCURRENCY): Int {
        if (!syncing.compareAndSet(false, true)) return 0
        try {
            var changed = 0
            // 冷启兜底：仓空时 seed 内置块
            val seeded = V3BundleStore.trySeed()
            if (seeded) changed++
            // 再尝试远端对账
            try {
                val remoteWatermark = V3Catalog.remoteUpdateTime()
                var local = V3BundleStore.getWatermark()
                // With no bundles and a zero watermark there is nothing to diff against, so only
                // the remote watermark is stored.
                if (V3BundleStore.bundleIds.isEmpty() && local == 0L) {
                    // 仍无任何块：只记水位
                    V3BundleStore.setWatermark(remoteWatermark)
                    Log.d(TAG, "仓空无内置包，转懒加载 (水位=$remoteWatermark)")
                } else if (remoteWatermark <= local) {
                    Log.d(TAG, "已最新 (本地=$local 远端=$remoteWatermark)")
                } else {
                    val updates = V3Catalog.diff(local)
                    if (updates.isEmpty()) {
                        // 仅水位变更，无块变动
                        local = maxOf(local, remoteWatermark)
                        V3BundleStore.setWatermark(local)
                    } else {
                        // 按更新时间顺序处理；单块失败只跳过、不拖死全轮
                        val sorted = updates.sortedBy { it.updateTime }
                        val okIds = fetchAndStore(sorted, concurrency)
                        // 只推进到「连续成功前缀」的最大 updateTime
                        for (u in sorted) {
                            if (okIds.contains(u.id)) {
                                local = maxOf(local, u.updateTime)
                            } else {
                                break
                            }
                        }
                        V3BundleStore.setWatermark(local)
                        Log.d(TAG, "同步完成：更新 ${okIds.size}/${updates.size} 块, 新水位=$local")
                        changed += okIds.size
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "同步失败", e)
                CollectAgent.track(
                    "error",
                    mapOf(
                        "domain" to "v3_sync",
                        "code" to e::class.java.simpleName,
                        "message" to (e.message ?: "").take(200),
                    ),
                )
            }
            return changed
        } finally {
            syncing.set(false)
        }
    }

    /**
     * 并发拉取块包并落盘；返回成功块 id 集。
     */
    suspend fun fetchAndStore(
        entries: List<V3IndexEntry>,
        concurrency: Int,
    ): Set<Long> = coroutineScope {
        // A zero or negative concurrency becomes 1, so the semaphore always gets at least one
        // permit.
        val limit = concurrency.coerceAtLeast(1)
        val sem = Semaphore(limit)
        val jobs = entries.map { entry ->
            async {
                sem.withPermit {
                    // A thrown fetch or save error and a false save both yield null, so one
                    // failure drops only that id from the result.
                    runCatching {
                        val json = V3BundleLoader.fetchServerBundleJson(entry.id)
                        if (V3BundleStore.saveBundle(entry.id, json)) entry.id else null
                    }.getOrNull()
                }
            }
        }
        jobs.awaitAll().filterNotNull().toSet()
    }
}
