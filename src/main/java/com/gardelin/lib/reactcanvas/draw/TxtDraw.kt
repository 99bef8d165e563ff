/*
 * Draws cell.text inside the content area. It uses a TextPaint built from the shared paint with
 * the cell's text settings, and a layout from MeasureUtil. The layout is placed by vertical
 * alignment. The canvas translation is not undone here, so the restore in onDraw clears it.
 */
package com.gardelin.lib.reactcanvas.draw

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint

import com.gardelin.lib.reactcanvas.DrawCell
import com.gardelin.lib.reactcanvas.util.MeasureUtil
import kotlin.math.max

class TxtDraw : CellDraw {
    private val TAG = "TxtDraw"

    override fun draw(cell: DrawCell, canvas: Canvas, paint: Paint) {
        if (cell.text == null || cell.text!!.isEmpty()) {
            return
        }
        // Copying the shared paint first carries over settings such as strokeWidth and style, and
        // then the text settings override the rest.
        val textPaint = TextPaint().apply {
            set(paint)
            if (cell.textColor != null) {
                color = cell.textColor!!
            }
            isAntiAlias = true
            textSize = cell.fontSize
            typeface = cell.typeface
            textAlign = Paint.Align.LEFT
            setShadowLayer(cell.shadowRadius, cell.shadowDx, cell.shadowDy, cell.shadowColor)
        }
        val layout = MeasureUtil.getStackLayout(cell, textPaint)
        // Vertical alignment: 0 top, 1 center, 2 bottom
        val offsetY = when (cell.alignmentV) {
            0 -> 0f
            // A negative offset, where the layout is taller than ch, is clamped to 0 below. For
            // example, ch 40 and height 60 gives -10, so the text starts at the top.
            1 -> (cell.ch - layout.height) / 2
            2 -> cell.ch - layout.height
            else -> 0f
        }
        val y = cell.ct + max(0f, offsetY)
        // The layout draws from (0,0), so the canvas is moved to the content's left edge and the
        // computed top.
        canvas.translate(cell.cl, y)
        layout.draw(canvas)
    }
}
