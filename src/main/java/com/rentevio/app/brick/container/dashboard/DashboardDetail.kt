/*
 * A dashboard record with its id, update time and brick items, defaulting to empty.
 */
package com.rentevio.app.brick.container.dashboard

import androidx.annotation.Keep

@Keep
data class DashboardDetail(
    var updateTime: Long = 0,
    var id: Long = 0,
    var items: List<DashboardBrickItem> = arrayListOf(),
)
