/*
 * Bundles a rendered Android Bitmap with its width, height, stride, render statistics, warnings
 * and strategy result.
 */
package com.renvinia.staticcanvas

import android.graphics.Bitmap

data class StaticCanvasRenderedBitmap(
    val bitmap: Bitmap,
    val width: Int,
    val height: Int,
    val stride: Int,
    val renderStats: StaticCanvasRenderStatsSnapshot,
    val warnings: List<StaticCanvasWarning>,
    val strategy: StaticCanvasStrategyResult,
)
