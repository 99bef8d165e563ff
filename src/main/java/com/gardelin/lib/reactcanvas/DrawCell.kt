/*
 * A mutable record describing one drawable element: its box, rotation, shadow, padding,
 * background, border, corners, text styling, image, click value and shape parameters. Edge values
 * such as r, b and the content-region getters are computed on each read from x, y, w, h and
 * padding, so they follow later changes to those fields. The companion holds string names for
 * kinds of cell.
 */
package com.gardelin.lib.reactcanvas

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface

class DrawCell {
    var id: String? = null

    var x = 0f
    var y = 0f
    /**
     * Right edge, e.g. x=10, w=30 gives r=40; b is derived the same way from y and h.
     */
    val r: Float get() = x + w
    var w = 0f
    val b: Float get() = y + h
    var h = 0f

    var rotate = 0f

    var shadowRadius = 0f
    var shadowDx = 0f
    var shadowDy = 0f
    var shadowColor: Int = 0
    var coverageColor: Int? = null

    // content region inside the padding
    val cl: Float get() = x + paddingLeft
    val ct: Float get() = y + paddingTop
    /**
     * Clamped so oversized padding never yields a negative size, e.g. w=10 with left and right
     * padding of 6 each gives 0 rather than -2.
     */
    val cw: Float get() = (w - paddingLeft - paddingRight).coerceAtLeast(0f)
    val ch: Float get() = (h - paddingTop - paddingBottom).coerceAtLeast(0f)
    /**
     * Clamped at zero rather than at cl, e.g. x=10, w=20, paddingRight=5 gives 25.
     */
    val cr: Float get() = (x + w - paddingRight).coerceAtLeast(0f)
    val cb: Float get() = (y + h - paddingBottom).coerceAtLeast(0f)

    var paddingLeft = 0f
    var paddingRight = 0f
    var paddingTop = 0f
    var paddingBottom = 0f

    var bgBitmap: Bitmap? = null
    var bgColor: Int? = null

    var borderColor: Int? = null
    var borderWidth = 0f

    var cornerRadiusLT = 0f
    var cornerRadiusLB = 0f
    var cornerRadiusRT = 0f
    var cornerRadiusRB = 0f

    var text: String? = null
    /**
     * Text is black unless set; the other optional colours start as null.
     */
    var textColor: Int? = Color.BLACK
    var fontSize = 0f
    var alignmentH: Int = 0
    var alignmentV: Int = 0

    var typeface: Typeface? = null
    var bold: Boolean = false

    var lineBreak: Boolean = false

    var srcBitmap: Bitmap? = null

    var click: String? = null

    /**
     * Prints the derived edges with the stored fields, but leaves out rotation, shadow, coverage,
     * click and the shape fields after text.
     */
    override fun toString(): String {
        return "DrawCell(id=$id, type=$type, x=$x, y=$y, w=$w, h=$h, r=$r, b=$b, " +
                "cl=$cl, ct=$ct, cw=$cw, ch=$ch, cr=$cr, cb=$cb, paddingLeft=$paddingLeft, paddingRight=$paddingRight, " +
                "paddingTop=$paddingTop, paddingBottom=$paddingBottom, bgBitmap=$bgBitmap, bgColor=$bgColor, " +
                "borderColor=$borderColor, borderWidth=$borderWidth, cornerRadiusLT=$cornerRadiusLT, " +
                "cornerRadiusLB=$cornerRadiusLB, cornerRadiusRT=$cornerRadiusRT, cornerRadiusRB=$cornerRadiusRB, " +
                "text=$text, textColor=$textColor, fontSize=$fontSize, alignmentH=$alignmentH, alignmentV=$alignmentV, " +
                "typeface=$typeface, bold=$bold, lineBreak=$lineBreak, srcBitmap=$srcBitmap)"
    }

    var type: String? = null
    var points: ArrayList<Double>? = null
    var color: Int? = null
    var lineWidth = 0f

    /**
     * Angles for arc-style drawing, alongside useCenter.
     */
    var startAngle = 0f
    var sweepAngle = 0f
    var useCenter: Boolean = false


    companion object {
        const val TXT = "txt"
        const val IMG = "img"
        const val LINE = "line"
        const val ARC = "arc"
        const val CURVES = "curves"
        const val LAYER = "layer"
    }
}
