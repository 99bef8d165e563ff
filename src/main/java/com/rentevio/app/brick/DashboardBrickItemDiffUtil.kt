/*
 * Tells RecyclerView's DiffUtil how dashboard lists changed: items match by pid, and matching
 * items count as unchanged only when url, pid and config update time all agree.
 */
package com.rentevio.app.brick

import androidx.recyclerview.widget.DiffUtil
import com.rentevio.app.brick.container.dashboard.DashboardBrickItem

class DashboardBrickItemDiffUtil(private val oldList: List<Any?>, private val newList: List<Any?>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Any entry that is not a DashboardBrickItem, null included, fails the cast and is never
        // matched.
        return try {
            val old = oldList[oldItemPosition] as DashboardBrickItem
            val new = newList[newItemPosition] as DashboardBrickItem
            old.pid == new.pid
        } catch (e: Exception) {
            false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A changed updateTime alone marks the item as changed, so its row is rebound.
        return try {
            val old = oldList[oldItemPosition] as DashboardBrickItem
            val new = newList[newItemPosition] as DashboardBrickItem
            old.brickInfo.url == new.brickInfo.url && old.pid == new.pid && old.config.updateTime == new.config.updateTime
        } catch (e: Exception) {
            false
        }
    }
}
