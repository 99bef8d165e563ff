package com.gardelin.lib.actionflow

/**
 * 动作状态。
 */
data class ActionState(
    val state: String,
    val startTime: Long,
    val finishTime: Long,
    val errorMsg: String?
)
