package com.rentevio.app.collect

/** 本地事件实体 */
class CollectEvent(
    val rowId: Long,
    val eventId: String,
    val sessionId: String,
    val seq: Long,
    val name: String,
    val timestamp: Long,
    val props: String,
)
