package com.gardelin.lib.reactcanvas.draw

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log

import com.gardelin.lib.reactcanvas.DrawCell

class ArcDraw : CellDraw {
    override fun draw(cell: DrawCell, canvas: Canvas, paint: Paint) {
        Log.d("ArcDraw", "draw: ")
        paint.color = cell.color ?: 0
        paint.strokeWidth = cell.lineWidth
        paint.style = if (cell.useCenter) Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        // Strokes are centred on the outline, so insetting every edge by half the stroke width keeps
        // the arc inside the cell.
        val offset = paint.strokeWidth / 2
        val rectF = RectF(cell.x + offset, cell.y + offset, cell.r - offset, cell.b - offset)
        canvas.drawArc(rectF, cell.startAngle, cell.sweepAngle, cell.useCenter, paint)
    }
}
