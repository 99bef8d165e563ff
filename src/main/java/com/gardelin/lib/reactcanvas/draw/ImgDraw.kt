/*
 * Draws srcBitmap into the cell's content rectangle (cl, ct, cr, cb), with the source rect
 * computed by BitmapUtil; a null bitmap draws nothing.
 */
package com.gardelin.lib.reactcanvas.draw

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log

import com.gardelin.lib.reactcanvas.DrawCell
import com.gardelin.lib.reactcanvas.util.BitmapUtil

class ImgDraw : CellDraw {
    private val TAG = "ImgDraw"

    override fun draw(cell: DrawCell, canvas: Canvas, paint: Paint) {
        Log.d(TAG, "draw: ")
        if (cell.srcBitmap != null) {
            // The size passed is the content size: w and h minus their padding, truncated to Int.
            canvas.drawBitmap(cell.srcBitmap!!
                    , BitmapUtil.getBitMapSrcCenterCrop(cell.srcBitmap!!, (cell.w - cell.paddingLeft - cell.paddingRight).toInt(), (cell.h - cell.paddingTop - cell.paddingBottom).toInt())
                    , Rect(cell.cl.toInt(), cell.ct.toInt(), cell.cr.toInt(), cell.cb.toInt())
                    , paint)
            Log.d(TAG, "draw: " + Rect(cell.cl.toInt(), cell.ct.toInt(), cell.cr.toInt(), cell.cb.toInt()))
        }
    }
}
