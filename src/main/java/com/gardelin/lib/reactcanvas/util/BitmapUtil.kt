/*
 * Produces a rounded-corner copy of a bitmap at a given size, filled in center-crop style.
 * getBitMapSrcCenterCrop picks the centered part of the source that has the target's aspect ratio.
 * clip draws a rounded mask and then paints that part of the source through the mask.
 */
package com.gardelin.lib.reactcanvas.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log

object BitmapUtil {
    fun getBitMapSrcCenterCrop(bitmap: Bitmap, width: Int, height: Int): Rect {
        var w = width
        var h = height
        val scale: Float
        val dx: Float
        val dy: Float
        // The side whose ratio is tighter sets the scale. For a 400x200 bitmap and a 100x100
        // target, 1 < 2, so scale = 100/200 = 0.5.
        scale = if (w.toFloat() / h > bitmap.width.toFloat() / bitmap.height) {
            w.toFloat() / bitmap.width
        } else {
            h.toFloat() / bitmap.height
        }
        // Converts the target size into source pixels. With scale 0.5 that gives 200x200, then dx
        // = 100 and dy = 0, so the rectangle is Rect(100, 0, 300, 200).
        w = (w / scale).toInt()
        h = (h / scale).toInt()
        dx = ((bitmap.width - w) / 2).toFloat()
        dy = ((bitmap.height - h) / 2).toFloat()
        val rect = Rect(dx.toInt(), dy.toInt(), dx.toInt() + w, dy.toInt() + h)
        Log.d("getBitMapSrcCenterCrop", "\$: " + bitmap.width + "   " + bitmap.height)
        Log.d("getBitMapSrcCenterCrop", "getBitMapSrcCenterCrop: $rect")
        return rect
    }

    fun clip(bitmap: Bitmap?, cornerRadius: Float, width: Int, height: Int): Bitmap? {
        if (bitmap == null) return null
        var output: Bitmap? = null
        try {
            // If allocation fails, it retries with RGB_565, which uses half the bytes per pixel.
            // If that also fails, the result is null.
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        } catch (e: Throwable) {
            try {
                output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            } catch (e2: Throwable) {
                return null
            }
        }
        val canvas = Canvas(output!!)
        //创建画笔
        val paint = Paint()
        paint.isAntiAlias = true //消除锯齿
        val rect = Rect(0, 0, width, height) //矩形
        val rectF = RectF(rect) //也是矩形
        // The mask must be drawn first. SRC_IN then keeps bitmap pixels only where the rounded
        // rectangle was painted.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
        paint.xfermode =
            PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // The cropped source rectangle is scaled to fill the whole output.
        canvas.drawBitmap(bitmap, getBitMapSrcCenterCrop(bitmap, width, height), rect, paint)
        return output
    }
}
