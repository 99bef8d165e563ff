/*
 * Draws a polyline through cell.points, read as x,y pairs relative to the content origin (cl, ct).
 * If coverageColor is set, the area between the line and the content bottom cb is filled first.
 * The line is then stroked on top in the cell colour, or black if none is set.
 */
package com.gardelin.lib.reactcanvas.draw

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import com.gardelin.lib.reactcanvas.DrawCell

class LineDraw : CellDraw {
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

        // The buffer is a sliding window. Each new pair after the first adds one segment from the
        // previous point to it. For [0,0, 10,5, 20,0] the path is (0,0)->(10,5)->(20,0). A
        // trailing odd value is ignored.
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
                path.lineTo(segmentEnd.x, segmentEnd.y)
                source.removeAt(0)
                source.removeAt(0)
            }
        }

        // start and end exist only when there are at least two points, so a single point gives no
        // fill.
        if (cell.coverageColor != null && start != null && end != null) {
            val coverage = Path().apply {
                addPath(path)
                paint.color = cell.coverageColor!!
                // Dropping to cb under the last and first points turns the open line into a closed
                // area under it.
                lineTo(end?.x!!, cell.cb)
                lineTo(start?.x!!, cell.cb)
                close()
            }
            paint.style = Paint.Style.FILL
            canvas.drawPath(coverage, paint)
        }


        paint.color = cell.color ?: Color.BLACK
        paint.style = Paint.Style.STROKE
        canvas.drawPath(path, paint)
    }
}
