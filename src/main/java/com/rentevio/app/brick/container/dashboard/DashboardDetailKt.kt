/*
 * Extension helpers turn a DashboardBrickItem into URLs, a timestamp and a size, reading mutable
 * per-item state from a shared cache keyed by pid. Both URL builders expand a template through
 * VParser with the item's parameters and then append the same four query parameters that identify
 * the item. Every helper that needs state reads it through itemState, which also rebinds the
 * cached state to the calling item.
 */
@file:JvmName("DashboardDetailKt")

package com.rentevio.app.brick.container.dashboard

import android.net.Uri
import com.gardelin.lib.vparser.VParser
import com.rentevio.app.brick.OriginBrickManager
import java.util.concurrent.ConcurrentHashMap

/**
 * Concurrent map from pid to state, so items with an equal pid share one entry.
 */
val stateCache = ConcurrentHashMap<String, DashboardItemState>()

fun DashboardBrickItem.buildUrl(): String? {
    val content = itemState.content
    if (content.isNullOrEmpty()) {
        return null
    }
    // Extras from the state win over config params; if both are null the template is parsed with
    // no parameters.
    val params = itemState.extras ?: config.params ?: emptyMap()
    val parsed = VParser.parse(content, params)
    if (parsed.isNullOrEmpty()) {
        return null
    }
    return Uri.parse(parsed)
        .buildUpon()
        .appendQueryParameter("__pid", pid)
        .appendQueryParameter("__brickId", brickInfo.id.toString())
        .appendQueryParameter("__containerId", containerId.toString())
        .appendQueryParameter("__containerType", containerType.toString())
        .build()
        .toString()
}

/**
 * Works like buildUrl but expands the state's version string instead of its content.
 */
fun DashboardBrickItem.buildFallbackUrl(): String? {
    val version = itemState.version
    if (version.isNullOrEmpty()) {
        return null
    }
    val params = itemState.extras ?: config.params ?: emptyMap()
    val parsed = VParser.parse(version, params)
    if (parsed.isNullOrEmpty()) {
        return null
    }
    return Uri.parse(parsed)
        .buildUpon()
        .appendQueryParameter("__pid", pid)
        .appendQueryParameter("__brickId", brickInfo.id.toString())
        .appendQueryParameter("__containerId", containerId.toString())
        .appendQueryParameter("__containerType", containerType.toString())
        .build()
        .toString()
}

fun DashboardBrickItem.getOptionalTimestamp(): Long? {
    val resultCode = itemState.resultCode.toLong()
    // Non-positive codes mean no timestamp: 0 or -3 give null, while 1700 gives 1700.
    if (resultCode <= 0) {
        return null
    }
    return resultCode
}
val DashboardBrickItem.itemState: DashboardItemState
    get() {
        // Creates state on first access for a pid, then points it at this item so it follows the
        // newest object for that pid.
        val state = stateCache.getOrPut(pid) { DashboardItemState(this) }.apply {
            brickItem = this@itemState
        }
        return state
    }

fun DashboardBrickItem.getBrickSize() = OriginBrickManager.getBrickSize(brickInfo.layout)
