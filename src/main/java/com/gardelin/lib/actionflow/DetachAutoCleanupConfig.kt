/*
 * Groups cleanup limits for detached tasks, defaulting to 20 s, 30 min, 5 min, 200 records and 5
 * s.
 */
package com.gardelin.lib.actionflow

data class DetachAutoCleanupConfig(
    val heartbeatTimeoutMs: Long = 20 * 1000L,
    val maxRuntimeMs: Long = 30 * 60 * 1000L,
    val finishedRetentionMs: Long = 5 * 60 * 1000L,
    val maxRecords: Int = 200,
    val sweepIntervalMs: Long = 5_000L
)
