/*
 * Defines the contract for drawing one cell and the shared steps that run before each cell's own
 * content. onDraw saves the canvas, rotates it about the cell centre, sets the shadow and clips to
 * the rounded rectangle. It then paints the background colour, the border and the background
 * image, calls the implementation's draw and finally restores the canvas. One Paint is mutated
 * along the way and passed on to draw, so settings made here stay in effect there unless draw
 * overrides them.
 */
package com.gardelin.lib.reactcanvas.draw

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF

import com.gardelin.lib.reactcanvas.DrawCell
import com.gardelin.lib.reactcanvas.util.BitmapUtil

interface CellDraw {

    fun draw(cell: DrawCell, canvas: Canvas, paint: Paint)

    fun onDraw(cell: DrawCell, canvas: Canvas, paint: Paint) {
        val path = Path()
        // The saved count lets restoreToCount undo the rotation, the clip and any translation made
        // inside draw, so none of them leak into later cells.
        val save = canvas.save()
        //旋转
        canvas.rotate(cell.rotate, (cell.x + cell.r) / 2, (cell.y + cell.b) / 2)
        // This is set on the shared paint, so the background, the border, the image and draw's
        // content all get this shadow unless draw resets it.
        paint.setShadowLayer(cell.shadowRadius, cell.shadowDx, cell.shadowDy, cell.shadowColor)

        //圆角
        val corners = floatArrayOf(
                cell.cornerRadiusLT, cell.cornerRadiusLT,   // Top left radius
                cell.cornerRadiusRT, cell.cornerRadiusRT,     // Top right radius
                cell.cornerRadiusRB, cell.cornerRadiusRB,     // Bottom right radius
                cell.cornerRadiusLB, cell.cornerRadiusLB      // Bottom left radius
        )

        val rectF = RectF(cell.x, cell.y, cell.r, cell.b)
        path.addRoundRect(rectF, corners, Path.Direction.CW)
        canvas.clipPath(path)

        //draw bg
        if (cell.bgColor != null) {
            paint.style = Paint.Style.FILL
            paint.color = cell.bgColor!!
            canvas.drawRect(rectF, paint)
        }
        //draw border
        if (cell.borderWidth > 0 && cell.borderColor != null) {
            paint.color = cell.borderColor!!
            paint.style = Paint.Style.STROKE
            // The stroke is centred on the clip path, so its outer half is clipped away; doubling
            // keeps borderWidth visible inside. For example, a width of 3 gives a stroke of 6, of
            // which 3 shows.
            paint.strokeWidth = cell.borderWidth * 2
            canvas.drawPath(path, paint)
            // Only the style is reset, so draw inherits this doubled strokeWidth unless it sets
            // its own.
            paint.style = Paint.Style.FILL
        }
        //draw bgImg
        if (cell.bgBitmap != null) {
            // The source rect comes from the bitmap and the cell's w and h. It is drawn into the
            // cell's outer bounds, truncated to ints.
            canvas.drawBitmap(cell.bgBitmap!!, BitmapUtil.getBitMapSrcCenterCrop(cell.bgBitmap!!, cell.w.toInt(), cell.h.toInt()), Rect(cell.x.toInt(), cell.y.toInt(), cell.r.toInt(), cell.b.toInt()), paint)
        }

        // The subclass content is drawn while the rotation and the corner clip are still active.
        draw(cell, canvas, paint)
        canvas.restoreToCount(save)
    }
}
