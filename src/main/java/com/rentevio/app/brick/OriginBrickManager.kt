/*
 * Holds an integer screen density and turns dp-style layout units into pixel sizes for bricks and
 * cards. init must run before anything else. Until then density is 0, so every size is 0, and
 * context is unset. getBrickSize maps the layout codes 22, 42 and 44 to sizes, and any other code
 * gives 0 by 0.
 */
package com.rentevio.app.brick

import android.annotation.SuppressLint
import android.content.Context
import android.util.Size

@SuppressLint("StaticFieldLeak")
object OriginBrickManager {

    private var density = 0

    var spacing = 0
        private set

    val heightUnit get() = 158 * density

    val widthUnit get() = 338 * density

    val cardSpacing get() = spacing

    fun getSpacing(scale: Float = 1f) = (spacing * scale).toInt()

    fun getWideUnit() = widthUnit

    /**
     * With density 3 and scale 1, this is 1014 minus 2 times 474, which gives 66.
     */
    fun getCardWidth(scale: Float = 1f) = (scale * widthUnit).toInt() - (scale * heightUnit).toInt() * 2

    lateinit var context: Context

    fun init(context: Context) {
        this.context = context
        // Rounds to the nearest whole density: 2.75 becomes 3, so spacing is 30 and heightUnit is
        // 474.
        density = (context.resources.displayMetrics.density + 0.5).toInt()
        spacing = 10 * density
    }

    fun getBrickSize(type: Int): Size {
        var width = 0
        var height = 0
        when (type) {
            22 -> {
                width = 158 * density
                height = width
            }
            42 -> {
                width = 338 * density
                height = 158 * density
            }
            44 -> {
                width = 338 * density
                height = 354 * density
            }
        }
        return Size(width, height)
    }

    fun getWideCardWidth(scale: Float) = (354 * density * scale).toInt() - (158 * density * scale).toInt() * 2

}
