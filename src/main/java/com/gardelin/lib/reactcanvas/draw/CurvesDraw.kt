/*
 * Draws a smooth curve through cell.points, read as x,y pairs relative to the content origin (cl,
 * ct). If coverageColor is set, the area between the curve and the content bottom cb is filled
 * first. The curve is then stroked over it in the cell colour.
 */
package com.gardelin.lib.reactcanvas.draw

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import com.gardelin.lib.reactcanvas.DrawCell

class CurvesDraw : CellDraw {
    override fun draw(cell: DrawCell, canvas: Canvas, paint: Paint) {
        // A null or empty point list draws nothing.
        if (cell.points?.size ?: 0 == 0) {
            return
        }
        paint.strokeWidth = cell.lineWidth
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.setShadowLayer(cell.shadowRadius, cell.shadowDx, cell.shadowDy, cell.shadowColor)
        val source = ArrayList<Float>()

        var start: PointF? = null
        var end: PointF? = null
        val path = Path()
        val control1 = PointF()
        val control2 = PointF()

        // The buffer is a sliding window. Once it holds two points (4 floats), one segment is
        // added and the older point is dropped. For [0,10, 20,30, 40,0] the segments are
        // (0,10)->(20,30) and (20,30)->(40,0). A trailing odd value is never used.
        cell.points?.forEach {
            source.add(it.toFloat())
            if (source.size >= 4) {
                val segmentStart = PointF(cell.cl + source[0], cell.ct + source[1])
                // The path begins at the first point; later segments continue from there
                if (start == null) {
                    path.moveTo(segmentStart.x, segmentStart.y)
                    start = segmentStart
                }
                val segmentEnd = PointF(cell.cl + source[2], cell.ct + source[3])
                end = segmentEnd
                // Both control points sit at the horizontal midpoint, at the start's y and the
                // end's y. This makes the curve flat at every point. For (0,10)->(20,30) the
                // controls are (10,10) and (10,30).
                control1.x = (segmentStart.x + segmentEnd.x) / 2
                control1.y = segmentStart.y
                control2.x = control1.x
                control2.y = segmentEnd.y
                path.cubicTo(control1.x, control1.y, control2.x, control2.y, segmentEnd.x, segmentEnd.y)
                source.removeAt(0)
                source.removeAt(0)
            }
        }

        // start and end are set only when there are at least two points.
        if (cell.coverageColor != null && start != null && end != null) {
            val coverage = Path().apply {
                addPath(path)
                paint.color = cell.coverageColor!!
                // The curve is closed by going down to cb under the last point, back under the
                // first point, and up to the start.
                lineTo(end?.x!!, cell.cb)
                lineTo(start?.x!!, cell.cb)
                close()
            }
            paint.style = Paint.Style.FILL
            canvas.drawPath(coverage, paint)
        }


        // The curve is stroked after the fill so it stays on top. The colour falls back to black.
        paint.color = cell.color ?: Color.BLACK
        paint.style = Paint.Style.STROKE
        canvas.drawPath(path, paint)
    }
}
