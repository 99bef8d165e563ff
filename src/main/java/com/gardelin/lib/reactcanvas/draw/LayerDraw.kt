package com.gardelin.lib.reactcanvas.draw

import android.graphics.Canvas
import android.graphics.Paint

import com.gardelin.lib.reactcanvas.DrawCell

/**
 * A layer has no content of its own: CellDraw.onDraw paints its background, border and image.
 */
class LayerDraw : CellDraw {
    override fun draw(cell: DrawCell, canvas: Canvas, paint: Paint) {
    }
}
