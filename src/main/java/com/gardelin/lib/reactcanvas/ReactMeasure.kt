/*
 * Turns a list of ReactCell specs into DrawCells ready for drawing by evaluating their string
 * expressions (sizes, positions, padding, colours, angles) through CalcUtil against one shared
 * table, measureVal. That table is seeded with parent.x/y/w/h and grows with keys such as "id.w"
 * or "id.r" as each cell resolves. A cell whose expressions cannot be resolved yet yields NOVAL
 * and is queued again, so a cell may refer to the geometry of cells that come after it. Text cells
 * sized "-1" are measured with StaticLayout, width first and then height.
 */
package com.gardelin.lib.reactcanvas

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gardelin.lib.reactcanvas.provider.BitmapProvider
import com.gardelin.lib.reactcanvas.provider.TypeFaceProvider
import com.gardelin.lib.reactcanvas.util.MeasureUtil
import com.gardelin.lib.vparser.util.CalcUtil
import kotlin.math.ceil
import kotlin.math.min

// 用于校验各个item的位置大小是否有效性
class ReactMeasure(
        var reacts: List<ReactCell>, var width: Int, var height: Int
) {

    private val TAG = "ReactMeasure"

    /**
     * Scale unit passed to CalcUtil.calc together with dp; a width of 720 gives atom 2.0.
     */
    private var atom: Double = width / 360.0
    /**
     * Pixels per dp from the system display metrics, also passed to CalcUtil.calc.
     */
    private var dp: Double = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics
    ).toDouble()
    /**
     * Sentinel that calcValue returns when evaluation throws; any field holding it makes
     * measureCell return false so the cell is retried.
     */
    val NOVAL = -99999999.0
    /**
     * Shared table of resolved values; it is cleared only at the start of onMeasure, so within one
     * pass every cell can read what earlier cells published.
     */
    var measureVal: HashMap<String, Double> = hashMapOf()

    /**
     * Returns one DrawCell per react, in the same order; cells that never resolve are still
     * returned, only partly filled.
     */
    fun onMeasure(): List<DrawCell> {
        measureVal.clear()
        measureVal["parent.x"] = 0.0
        measureVal["parent.y"] = 0.0
        measureVal["parent.w"] = width.toDouble()
        measureVal["parent.h"] = height.toDouble()


        val cells = arrayListOf<DrawCell>()
        val targetReacts = arrayListOf<Int>()
        for ((index, react) in reacts.withIndex()) {
            val drawCell = DrawCell()
            cells.add(drawCell)
            val result = measureCell(react, drawCell)
            if (!result) {
                targetReacts.add(index)
            }
        }
        // 未测量成功的item重新排队测量, 最多尝试 size * 10 次
        var searchTime = targetReacts.size * 10
        var skipN = 0
        while (targetReacts.size > 0 && skipN < searchTime) {
            // Failed cells go to the back of the queue, so the others get a chance to publish
            // values first.
            val idx = targetReacts.removeAt(0)
            val react = reacts[idx]
            val drawCell = cells[idx]
            val searchResult = measureCell(react, drawCell)
            if (!searchResult) {
                targetReacts.add(idx)
            }
            skipN += 1
        }
        return cells
    }

    /**
     * Returns null both for a null string and for one Color.parseColor rejects; the rejection is
     * logged.
     */
    private fun getColor(color: String?): Int? {
        if (color == null) {
            return null
        }
        var value: Int? = null
        try {
            value = Color.parseColor(color)
        } catch (e: Exception) {
            Log.e(TAG, "getColor: $color")
            e.printStackTrace()
        }
        return value
    }

    private fun getTypeface(name: String?): Typeface? {
        if (name == null) {
            return null
        }
        return TypeFaceProvider.get(name)
    }

    private fun getBitmap(url: String?, width: Int, height: Int): Bitmap? {
        if (url == null) {
            return null
        }
        return BitmapProvider.get(url, width, height)
    }

    /**
     * An empty or null prop gives 0.0 rather than NOVAL, so an absent property defaults to zero;
     * any exception from CalcUtil becomes NOVAL.
     */
    private fun calcValue(prop: String?): Double {
        if (TextUtils.isEmpty(prop)) {
            return 0.0
        }

        var value = NOVAL
        try {
            val array = prop!!.toCharArray()
            value = CalcUtil.calc(array, dp, atom, measureVal)
        } catch (e: Exception) {
            value = NOVAL
        }

        return value
    }

    /**
     * Returns true once the cell is fully resolved. Because a failed cell is run again from the
     * start, every drawCell field is overwritten on each attempt.
     */
    private fun measureCell(react: ReactCell, drawCell: DrawCell): Boolean {
        val id = react.id
        drawCell.type = react.type
        // A GONE cell publishes all-zero geometry, so cells that reference it still resolve.
        if (react.hide == "2") {
            drawCell.type = "GONE"
            if (id != null) {
                measureVal["$id.x"] = 0.0
                measureVal["$id.y"] = 0.0
                measureVal["$id.w"] = 0.0
                measureVal["$id.h"] = 0.0
                measureVal["$id.r"] = 0.0
                measureVal["$id.b"] = 0.0
            }

            return true
        }
        val fontSize = calcValue(react.fontSize)
        // The empty check is needed because calcValue("") returns 0.0, which would cap the size at
        // zero instead of leaving it uncapped.
        val maxH = if (!TextUtils.isEmpty(react.maxHeight)) calcValue(react.maxHeight) else Double.MAX_VALUE
        val maxW = if (!TextUtils.isEmpty(react.maxWidth)) calcValue(react.maxWidth) else Double.MAX_VALUE
        val paddingLeft = calcValue(react.paddingLeft)
        val paddingRight = calcValue(react.paddingRight)
        val paddingTop = calcValue(react.paddingTop)
        val paddingBottom = calcValue(react.paddingBottom)

        if (CalcUtil.checkNoval(maxH, maxW, paddingLeft, paddingRight, paddingTop, paddingBottom)) {
            return false
        }

        drawCell.text = react.text
        drawCell.click = react.click
        drawCell.alignmentH = react.alignmentH?.toInt() ?: 0
        drawCell.alignmentV = react.alignmentV?.toInt() ?: 0
        drawCell.fontSize = fontSize.toFloat()
        // An unparseable or missing textColor keeps DrawCell's existing value.
        drawCell.textColor = getColor(react.textColor) ?: drawCell.textColor
        drawCell.typeface = getTypeface(react.typeface)
        drawCell.bold = react.bold == "1"
        drawCell.bgColor = getColor(react.bgColor)
        drawCell.coverageColor = getColor(react.coverageColor)
        drawCell.borderColor = getColor(react.borderColor)
        drawCell.lineBreak = react.lineBreak == "1"


        var w = calcValue(react.w)
        // "-1" means size from content. A fixed width is published right away, so other cells can
        // use it even if this cell fails later.
        if (react.w != "-1" && w != NOVAL) {
            if (id != null) {
                measureVal["$id.w"] = w
            }
        }

        var h = calcValue(react.h)
        if (react.h != "-1" && h != NOVAL) {
            if (id != null) {
                measureVal["$id.h"] = h
            }
        }
        // Auto-sizing text needs a resolved font size, so the cell waits for it.
        if (fontSize == NOVAL && react.type == "txt" && react.text?.isNotEmpty() == true && (react.w == "-1" || react.h == "-1")) {
            return false
        }
        if (react.w == "-1") {
            w = if (react.type == "txt" && react.text?.isNotEmpty() == true) {
                val paint = TextPaint()
                paint.typeface = drawCell.typeface
                paint.textSize = drawCell.fontSize
                // Single-line width, rounded up, plus horizontal padding, capped at maxW; a text
                // width of 83.2 with padding 8+8 gives 84+16=100, or 90 if maxW is 90.
                min(ceil(StaticLayout.getDesiredWidth(react.text, paint)) + paddingLeft + paddingRight, maxW)
            } else {
                0.0
            }

            if (id != null) {
                measureVal["$id.w"] = w
            }
        }

        // This must be set before MeasureUtil.getStackLayout below, which receives drawCell.
        drawCell.w = w.toFloat()

        // 高度测量依赖已设置的宽度
        if (react.h == "-1") {
            h = if (react.type == "txt" && react.text?.isNotEmpty() == true) {
                val paint = TextPaint()
                paint.typeface = drawCell.typeface
                paint.textSize = drawCell.fontSize
                val layout = MeasureUtil.getStackLayout(drawCell, paint);
                // Layout height plus vertical padding, capped at maxH.
                min(layout.height + paddingTop + paddingBottom, maxH)
            } else {
                0.0
            }

            if (id != null) {
                measureVal["$id.h"] = h
            }
        }

        val x = calcValue(react.x)
        if (x != NOVAL) {
            if (id != null) {
                measureVal["$id.x"] = x
            }
        }

        val y = calcValue(react.y)
        if (y != NOVAL) {
            if (id != null) {
                measureVal["$id.y"] = y
            }
        }

        // Right and bottom edges for other cells to reference; x=10 and w=100 give r=110.
        if (x != NOVAL && w != NOVAL) {
            measureVal["$id.r"] = x + w
        }

        if (y != NOVAL && h != NOVAL) {
            measureVal["$id.b"] = y + h
        }


        val borderWidth = calcValue(react.borderWidth)
        val lineWidth = calcValue(react.lineWidth)
        val cornerRT = calcValue(react.cornerRadius?.leftT)
        val cornerLT = calcValue(react.cornerRadius?.leftB)
        val cornerRB = calcValue(react.cornerRadius?.rightT)
        val cornerLB = calcValue(react.cornerRadius?.rightB)
        val rotate = calcValue(react.rotate)

        val shadowDX = calcValue(react.shadowDx)
        val shadowDY = calcValue((react.shadowDy))
        val shadowRadius = calcValue((react.shadowRadius))

        val startAngle = calcValue((react.startAngle))
        val sweepAngle = calcValue((react.sweepAngle))

        // fontSize is checked here as well, which covers cells that were not auto-sized.
        if (CalcUtil.checkNoval(fontSize, borderWidth, lineWidth, cornerRT, cornerLT, cornerRB, cornerLB, rotate, shadowDX, shadowDY, shadowRadius, startAngle, sweepAngle)) {
            return false
        }

        drawCell.x = x.toFloat()
        drawCell.y = y.toFloat()
        drawCell.rotate = rotate.toFloat()
        drawCell.shadowRadius = shadowRadius.toFloat()
        drawCell.shadowColor = getColor(react.shadowColor) ?: 0
        drawCell.color = getColor(react.color)
        drawCell.shadowDx = shadowDX.toFloat()
        drawCell.shadowDy = shadowDY.toFloat()
        drawCell.lineWidth = lineWidth.toFloat()
        drawCell.startAngle = startAngle.toFloat()
        drawCell.sweepAngle = sweepAngle.toFloat()
        drawCell.useCenter = react.useCenter == "1"


        // Any unresolved geometry sends the cell back to the retry queue.
        if (x == NOVAL || y == NOVAL || w == NOVAL || h == NOVAL) {
            return false
        }

        drawCell.type = react.type
        // INVISIBLE keeps its geometry, unlike the GONE case above.
        if (react.hide == "1") {
            drawCell.type = "INVISIBLE"
        }


        // Bitmaps are requested only for a positive size, with the size truncated to Int.
        if (w > 0 && h > 0) {
            drawCell.srcBitmap = getBitmap(react.url, w.toInt(), h.toInt())
            drawCell.bgBitmap = getBitmap(react.bgUrl, w.toInt(), h.toInt())
        }

        drawCell.h = h.toFloat()
        drawCell.borderWidth = borderWidth.toFloat()
        drawCell.cornerRadiusLT = cornerRT.toFloat()
        drawCell.cornerRadiusLB = cornerLT.toFloat()
        drawCell.cornerRadiusRT = cornerRB.toFloat()
        drawCell.cornerRadiusRB = cornerLB.toFloat()
        drawCell.paddingLeft = paddingLeft.toFloat()
        drawCell.paddingRight = paddingRight.toFloat()
        drawCell.paddingTop = paddingTop.toFloat()
        drawCell.paddingBottom = paddingBottom.toFloat()
        // points is a JSON array. Strings are evaluated as expressions, numbers are used as they
        // are and other types are skipped. Malformed JSON gives an empty list, and any unresolved
        // string makes the whole cell retry.
        if (react.points != null && react.points!!.isNotEmpty()) {
            val pointsJson = react.points!!
            Log.d(TAG, "measureCell point: pointsJson=" + react.points)
            val arr = arrayListOf<Double>()
            val listType = object : TypeToken<List<Any>>() {}.type
            var points: List<Any>
            try {
                points = Gson().fromJson<List<Any>>(pointsJson, listType)
            } catch (e: Exception) {
                points = listOf()
                e.printStackTrace()
            }
            for (item in points) {
                if (item is String) {
                    val value = calcValue(item)
                    if (value != NOVAL) {
                        arr.add(value)
                    } else {
                        return false
                    }
                } else if (item is Number) {
                    arr.add(item.toDouble())
                }
            }

            drawCell.points = arr
            Log.d(TAG, "measureCell point: " + drawCell.points)
        }

        return true
    }

}
