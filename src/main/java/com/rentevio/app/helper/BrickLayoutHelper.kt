/*
 * Returns a scale and a row count. Both are derived from the container width minus 2px, using the
 * brick height unit plus its spacing per slot.
 */
package com.rentevio.app.helper

import com.rentevio.app.brick.OriginBrickManager

/**
 * 根据容器可用宽度计算积木的缩放系数和最终行数。
 *
 * 逻辑：
 *  - 普通模式：按可用宽度能放下的积木数量计算，至少 2
 *  - 图标模式：按 0.8 倍尺寸能放下的积木数量计算，至少 [minIconRows]
 */
object BrickLayoutHelper {

    fun computeLayout(
        containerWidthPx: Int,
        iconModel: Boolean,
        minIconRows: Int = 3,
    ): Pair<Float, Int> {
        val maxWidth = containerWidthPx - 2
        val perSpace = OriginBrickManager.heightUnit + OriginBrickManager.getSpacing()
        val onePer = (OriginBrickManager.heightUnit * 0.8f).toInt() +
                OriginBrickManager.getSpacing(0.8f)

        // Adding one spacing lets n slots fit when n units plus n-1 gaps fit, since the last slot
        // needs no trailing gap; integer division floors the count.
        var fromWidth = (OriginBrickManager.getSpacing() + maxWidth) / perSpace
        val fromHeight = (OriginBrickManager.getSpacing(0.8f) + maxWidth) / onePer

        fromWidth = maxOf(2, fromWidth)
        val finalRows = if (iconModel)
            maxOf(fromHeight, minIconRows)
        else
            fromWidth

        // The scale stretches finalRows slots to fill maxWidth exactly. With unit 100, spacing 10
        // and maxWidth 450, 4 rows give 450/430 ≈ 1.05.
        val scale = maxWidth.toFloat() /
                (perSpace * finalRows - OriginBrickManager.getSpacing())
        return Pair(scale, finalRows)
    }
}
