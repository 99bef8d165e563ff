/*
 * Wraps three AppApi calls for the template catalog: paged listing, changes since a watermark, and
 * the latest remote updateTime. Entries that V3IndexEntry.fromJson rejects are dropped, and a null
 * data payload yields an empty list.
 */
package com.rentevio.app.v3

import com.rentevio.app.model.net.AppApi

/**
 * V3 模板远端目录：分页列表、按水位增量 diff、远端最新 updateTime。
 */
object V3Catalog {

    /** 分页拉取目录；page 为 0 时不传页码。 */
    suspend fun list(page: Int): List<V3IndexEntry> {
        val env = AppApi.service.v3List(page.takeIf { it != 0 })
        return env.data?.mapNotNull { V3IndexEntry.fromJson(it) }.orEmpty()
    }

    /**
     * 增量 diff：返回水位 since 之后变更的目录条目。
     */
    suspend fun diff(since: Long): List<V3IndexEntry> {
        val env = AppApi.service.v3Diff(since)
        return env.data?.mapNotNull { V3IndexEntry.fromJson(it) }.orEmpty()
    }

    /** 远端最新 updateTime；无数据时返回 0。 */
    suspend fun remoteUpdateTime(): Long =
        AppApi.service.v3UpdateTime().data ?: 0L
}
