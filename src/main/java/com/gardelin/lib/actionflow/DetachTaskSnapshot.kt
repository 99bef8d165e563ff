/*
 * Carries one detached task's identity, status, timestamps and last error; node, start, finish and
 * error may be null.
 */
package com.gardelin.lib.actionflow

data class DetachTaskSnapshot(
    val taskId: String,
    val action: String,
    val nodeId: String?,
    val status: DetachTaskStatus,
    val createdAt: Long,
    val startedAt: Long?,
    val finishedAt: Long?,
    val lastHeartbeatAt: Long,
    val lastError: String?
)
