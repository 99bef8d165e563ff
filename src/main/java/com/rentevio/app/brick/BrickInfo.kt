/*
 * Holds one brick's layout code, text, id, platform list, price and preview url; size is
 * recomputed from the layout on every read.
 */
package com.rentevio.app.brick

import android.util.Size
import androidx.annotation.Keep

@Keep
data class BrickInfo(
        var layout: Int = 0,
        var title: String? = null,
        var desc: String? = null,
        var id: Long = 0,
        var platforms: List<Int> = listOf(),
        var reactVer: Int = 0,
        var price: Int = 0,
        var url: String = ""
) {
    val size: Size get() = OriginBrickManager.getBrickSize(layout)
}
