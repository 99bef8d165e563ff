/*
 * Builds a StaticLayout that lays out a cell's text within the cell's width. The alignmentH code
 * is mapped to a Layout alignment. On API 23 and later, the builder is used with END ellipsizing.
 * Older versions use the constructor with spacing multiplier 1, no extra spacing and no font
 * padding. cell.text must be non-null.
 */
package com.gardelin.lib.reactcanvas.util

import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import com.gardelin.lib.reactcanvas.DrawCell

object MeasureUtil {
    fun getStackLayout(cell: DrawCell, textPaint: TextPaint): StaticLayout {
        // Codes 0, 1 and 2 map to normal, center and opposite alignment. Any other code falls back
        // to normal.
        val alignmentH = when (cell.alignmentH) {
            0 -> Layout.Alignment.ALIGN_NORMAL
            1 -> Layout.Alignment.ALIGN_CENTER
            2 -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_NORMAL
        }
        val stackLayout: StaticLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The layout width is cw truncated, so 120.7 becomes 120 pixels.
            StaticLayout.Builder.obtain(
                cell.text!!,
                0,
                cell.text!!.length,
                textPaint,
                cell.cw.toInt()
            )
                .setAlignment(alignmentH)
                .setEllipsize(TextUtils.TruncateAt.END)
                .build()
        } else {
            StaticLayout(
                cell.text!!,
                textPaint,
                cell.cw.toInt(),
                alignmentH,
                1f,
                0f,
                false
            )
        }
        return stackLayout
    }
}
