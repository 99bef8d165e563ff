/*
 * Per-item dashboard settings: an update timestamp and an optional parameter map.
 */
package com.rentevio.app.brick

import androidx.annotation.Keep

@Keep
data class DashboardItemConfig(
    var updateTime: Long = 0,
    var params: Map<String, Any>? = null
)
