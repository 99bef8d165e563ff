/*
 * Keeps one in-memory record per detached task id, and every read and write of the map goes
 * through a single lock. A task must be registered first, because attach, markRunning, heartbeat
 * and finish silently do nothing for unknown ids. Each maintain call first auto-cancels queued or
 * running tasks that are too old or have gone quiet. It then drops finished entries past their
 * retention time and trims the map toward maxRecords.
 */
package com.gardelin.lib.actionflow

import java.util.HashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Job

internal class DetachTaskTracker {
    private val lock = ReentrantLock()
    private val entries = HashMap<String, Entry>()

    /**
     * Registering an id again replaces its whole entry, which drops any attached job and cancel
     * hook; createdAt and the first heartbeat share one timestamp.
     */
    fun register(taskId: String, action: String, nodeId: String?) {
        val now = Timestamp.now()
        lock.withLock {
            entries[taskId] = Entry(
                taskId = taskId,
                action = action,
                nodeId = nodeId,
                status = DetachTaskStatus.queued,
                createdAt = now,
                startedAt = null,
                finishedAt = null,
                lastHeartbeatAt = now,
                lastError = null,
                job = null,
                cancelHook = null,
            )
        }
    }

    /**
     * Stores what maintain uses to cancel the task; it is ignored if the id was never registered
     * or has already been pruned.
     */
    fun attach(taskId: String, job: Job, cancelHook: (() -> Unit)?) {
        lock.withLock {
            val entry = entries[taskId] ?: return
            entry.job = job
            entry.cancelHook = cancelHook
        }
    }

    fun markRunning(taskId: String) {
        val now = Timestamp.now()
        lock.withLock {
            val entry = entries[taskId] ?: return
            entry.status = DetachTaskStatus.running
            // startedAt keeps the first start time if the task is marked running more than once.
            if (entry.startedAt == null) {
                entry.startedAt = now
            }
            entry.lastHeartbeatAt = now
        }
    }

    fun heartbeat(taskId: String) {
        lock.withLock {
            val entry = entries[taskId] ?: return
            entry.lastHeartbeatAt = Timestamp.now()
        }
    }

    /**
     * Setting finishedAt makes the entry subject to retention and overflow pruning in maintain.
     */
    fun finish(taskId: String, status: DetachTaskStatus, lastError: String?) {
        val now = Timestamp.now()
        lock.withLock {
            val entry = entries[taskId] ?: return
            entry.status = status
            entry.finishedAt = now
            entry.lastHeartbeatAt = now
            entry.lastError = lastError
        }
    }

    fun isEmpty(): Boolean = lock.withLock { entries.isEmpty() }

    fun maintain(now: Long, config: DetachAutoCleanupConfig) {
        lock.withLock {
            for (entry in entries.values) {
                // Only queued and running entries can be auto-cancelled; finished ones are handled
                // by the retention pass below.
                if (entry.status != DetachTaskStatus.queued && entry.status != DetachTaskStatus.running) {
                    continue
                }
                val startedOrCreated = entry.createdAt
                val ageMs = now - startedOrCreated
                val staleMs = now - entry.lastHeartbeatAt
                // Example: with maxRuntimeMs 60000, an entry created at 0 that last heartbeat at
                // 59000 is cancelled when now is 61000, because its age exceeds the limit even
                // though it is not stale.
                val shouldAutoCancel = ageMs > config.maxRuntimeMs || staleMs > config.heartbeatTimeoutMs
                if (!shouldAutoCancel) {
                    continue
                }

                // The hook runs before the job is cancelled; both are optional, so an entry with
                // neither only changes its recorded state.
                entry.cancelHook?.invoke()
                entry.job?.cancel()
                entry.status = DetachTaskStatus.cancelled
                entry.finishedAt = now
                entry.lastHeartbeatAt = now
                // An error that is already recorded is kept; when both limits are passed, the
                // message names max runtime because that check comes first.
                if (entry.lastError == null) {
                    entry.lastError = if (ageMs > config.maxRuntimeMs) {
                        "auto-cleanup: max runtime reached"
                    } else {
                        "auto-cleanup: heartbeat timeout"
                    }
                }
            }

            // This pass runs after cancellation, so entries cancelled just now have finishedAt
            // equal to now and survive it unless finishedRetentionMs is negative.
            val retentionIterator = entries.entries.iterator()
            while (retentionIterator.hasNext()) {
                val entry = retentionIterator.next().value
                val finishedAt = entry.finishedAt ?: continue
                if (now - finishedAt > config.finishedRetentionMs) {
                    retentionIterator.remove()
                }
            }

            // A negative maxRecords counts as 0. Only finished entries are removed, oldest
            // finishedAt first, so unfinished tasks can keep the map above the limit. Example:
            // maxRecords 2 with 4 entries, 1 of them unfinished, removes the 2 earliest-finished.
            val overflow = entries.size - config.maxRecords.coerceAtLeast(0)
            if (overflow > 0) {
                val removable = entries.values
                    .filter { it.finishedAt != null }
                    .sortedBy { it.finishedAt ?: Long.MAX_VALUE }
                    .take(overflow)
                    .map { it.taskId }
                for (taskId in removable) {
                    entries.remove(taskId)
                }
            }
        }
    }

    /**
     * Mutable per-task state; this class changes it only while holding the tracker's lock.
     */
    data class Entry(
        val taskId: String,
        val action: String,
        val nodeId: String?,
        var status: DetachTaskStatus,
        val createdAt: Long,
        var startedAt: Long?,
        var finishedAt: Long?,
        var lastHeartbeatAt: Long,
        var lastError: String?,
        var job: Job?,
        var cancelHook: (() -> Unit)?,
    )
}
