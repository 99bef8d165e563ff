package com.rentevio.app.brick.container.dashboard

import androidx.annotation.Keep

/** 一行的数据实体，不要改动字段名 */
@Keep
data class DashboardItem(
    val id: Long,
    val title: String,
)
