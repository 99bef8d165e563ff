package com.gardelin.lib.reactcanvas

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import com.gardelin.lib.reactcanvas.draw.ArcDraw
import com.gardelin.lib.reactcanvas.draw.CellDraw
import com.gardelin.lib.reactcanvas.draw.CurvesDraw
import com.gardelin.lib.reactcanvas.draw.ImgDraw
import com.gardelin.lib.reactcanvas.draw.LayerDraw
import com.gardelin.lib.reactcanvas.draw.LineDraw
import com.gardelin.lib.reactcanvas.draw.TxtDraw

class ReactCanvas(
    var cells: List<DrawCell>
) {

    /**
     * 绘制图片对象
     * @param w - 绘制图片宽
     * @param h - 绘制图片高
     * @param ratio - 绘制图片圆角角度
     */
    fun onDraw(w: Int, h: Int, ratio: Float)
            : Bitmap = onDraw(w, h, ratio, ratio, ratio, ratio)

    /**
     * 绘制图片对象
     * @param w - 绘制图片宽
     * @param h - 绘制图片高
     * @param rt - 绘制图片圆角角度（右上）
     * @param rb - 绘制图片圆角角度（右下）
     * @param lb - 绘制图片圆角角度（左下）
     * @param lt - 绘制图片圆角角度（左上）
     */
    fun onDraw(
        w: Int, h: Int,     //绘制图片宽高
        rt: Float, rb: Float, lb: Float, lt: Float  //绘制图片圆角角度（右上，右下，左下，左上）
    ): Bitmap {
        // Android expects radii as x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so the parameters are reordered here.
        val path = Path().also { it.reset() }   //剪切路径
        path.addRoundRect(
            RectF(0f, 0f, w.toFloat(), h.toFloat()),
            floatArrayOf(lt, lt, rt, rt, rb, rb, lb, lb),
            Path.Direction.CW
        )

        //抗锯齿画笔
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.isAntiAlias = true
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)     //绘制图片对象
        val canvas = Canvas(bitmap).also {
            // The clip is set before any cell draws, so every cell is cut to the rounded outline.
            it.clipPath(path)   //剪切路径，画布大小为当前模板指定图片宽高
        }
        // Cells paint in list order, so later cells cover earlier ones. A type without a drawer is
        // skipped silently.
        cells.forEach {
            cellDrawMap[it.type]?.onDraw(it, canvas, paint)
        }

        return bitmap
    }

    /**
     * One drawer per type is shared by every ReactCanvas instance.
     */
    companion object {
        /**
         * 容器单元绘图类，如：img、txt
         */
        private val cellDrawMap: HashMap<String, CellDraw> = hashMapOf(
            "img" to ImgDraw(), //图片容器
            "txt" to TxtDraw(), //文本容器
            "layer" to LayerDraw(),     //分层容器
            "line" to LineDraw(),   //线段容器
            "curves" to CurvesDraw(),   //曲线容器
            "arc" to ArcDraw()  //圆弧容器
        )
    }

}
