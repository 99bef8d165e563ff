/*
 * Image view that clips its drawing to a rounded rectangle with its own radius for each corner.
 * setCornerRadii stores the four radii and schedules a redraw. onDraw rebuilds the clip path from
 * the view's current width and height on every pass, reusing a rect, radii array and path that are
 * created on first need.
 */
package com.base.framework.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import androidx.appcompat.widget.AppCompatImageView

open class CornerImageView protected constructor(context: Context) : AppCompatImageView(
    context
) {
    var radiusTopLeft: Int = 0 //当前ImageView的四个圆角
    var radiusTopRight: Int = 0
    var radiusBottomRight: Int = 0
    var radiusBottomLeft: Int = 0

    private var rect: RectF? = null //当前ImageView的矩形区域
    private var radii: FloatArray? = null
    private var path: Path? = null

    fun setCornerRadii(tl: Int, tr: Int, br: Int, bl: Int) {
        radiusTopLeft = tl
        radiusTopRight = tr
        radiusBottomRight = br
        radiusBottomLeft = bl
        // postInvalidate lets this setter be called from any thread.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // When all four radii are zero, no clip is set and the image draws as a plain rectangle.
        if (radiusTopLeft != 0 || radiusTopRight != 0 || radiusBottomRight != 0 || radiusBottomLeft != 0) {
            if (rect == null) {
                rect = RectF()
            }
            rect!!.set(
                0f,
                0f,
                width.toFloat(),
                height.toFloat()
            )

            if (radii == null) {
                radii = FloatArray(8)
            }
            // addRoundRect takes x,y radius pairs in the order top-left, top-right, bottom-right,
            // bottom-left, so each corner value is written twice; radii 8,0,0,8 give
            // [8,8,0,0,0,0,8,8].
            radii!![0] = radiusTopLeft.toFloat()
            radii!![1] = radiusTopLeft.toFloat()
            radii!![2] = radiusTopRight.toFloat()
            radii!![3] = radiusTopRight.toFloat()
            radii!![4] = radiusBottomRight.toFloat()
            radii!![5] = radiusBottomRight.toFloat()
            radii!![6] = radiusBottomLeft.toFloat()
            radii!![7] = radiusBottomLeft.toFloat()

            if (path == null) {
                path = Path()
            }
            // Without reset, addRoundRect would add to the shape from the last pass and the clip
            // would keep old outlines.
            path!!.reset()
            path!!.addRoundRect(
                rect!!,
                radii!!,
                Path.Direction.CW
            )

            canvas.clipPath(path!!)
        }

        super.onDraw(canvas)
    }

}
