/*
 * Fills the drawable's bounds with a transparent paint that carries a normal blur mask of radius
 * 10, and logs the bounds on every draw. Calls to set alpha or a color filter change nothing.
 */
package com.rentevio.app.common

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.Log

class BlurredBackgroundDrawable : Drawable() {
    private val radius = 250f
    private val blurPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT // 这里可以设置成你想要的颜色
        maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL) // 10f 是模糊程度，可根据需求调整
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds // 获取控件的边界
        canvas.drawRect(bounds, blurPaint)
        Log.d("Blurred","draw: ${bounds}")
    }

    override fun setAlpha(alpha: Int) {
        // 可以根据需求设置透明度
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // 可以根据需求设置颜色滤镜
    }

    /**
     * Reporting translucent tells the framework that content behind this drawable can show
     * through.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
