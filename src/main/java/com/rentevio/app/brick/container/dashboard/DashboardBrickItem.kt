/*
 * Holds one dashboard brick: its container id and type, pid, display config and brick info.
 */
package com.rentevio.app.brick.container.dashboard

import androidx.annotation.Keep
import com.rentevio.app.brick.BrickInfo
import com.rentevio.app.brick.DashboardItemConfig

@Keep
data class DashboardBrickItem(
    var containerId: Long,
    var containerType: String?,
    var pid: String,
    var config: DashboardItemConfig,
    var brickInfo: BrickInfo
)
