package com.rentevio.app.model

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import com.gardelin.lib.reactcanvas.ReactCell
import com.rentevio.BrickManager
import java.util.HashMap

data class Brick constructor(
    var id: Long,
    var title: String,
    var desc: String,
    var layout: Int,
    var css: String,
    var interval: Long,
    var reactVer: Int,
    var tag: String,
    var type: String,
    var url: String,
    var platform: Int,
    var params: List<String>,
    var price: Int,
    var priceForVip: Int,
    var adExp: Long,
    var data: HashMap<String, Any> = HashMap(),
    var x: String?,
    var dataTime: Long = System.currentTimeMillis(),
    var cells: List<ReactCell>,
    var bitmap: Bitmap?,
    var addTime: Long, // 创建时间
    var ubId: Long,
) {
    /**
     * True once more than interval milliseconds have passed since dataTime.
     */
    fun dataTimeOut(): Boolean {
        return System.currentTimeMillis() - dataTime > interval
    }

    fun getUrlInject(preView:Boolean = false): String {
        // Bricks without a url get an empty string, with no query parameters.
        if (url.isEmpty()) return ""
        val uri = (Uri.parse(url))
        val u = uri.buildUpon().let {
            // __pid and __addTime are only added when addTime > 0; __brickId is always added.
            if (addTime > 0) {
                it.appendQueryParameter("__pid", BrickManager.generatePid(this))
                    .appendQueryParameter("__addTime", "$dataTime")
            }
            it.appendQueryParameter("__brickId",ubId.toString())
            if (preView){
                it.appendQueryParameter("__preView","1")
            }
            it.build()
        }
        return u.toString()
    }

    /**
     * Sizes are in atom units; for example, with atom 2.0, layout 42 gives 684 x 322. Unknown
     * layouts give an empty 0 x 0 rect.
     */
    fun getRect(): Rect {
        val atom = BrickManager.atom
        var w = 0
        var h = 0
        if (layout == 22) {
            w = (161 * atom).toInt()
            h = w
        } else if (layout == 42) {
            w = (342 * atom).toInt()
            h = (161 * atom).toInt()
        } else if (layout == 44) {
            w = (342 * atom).toInt()
            h = (359 * atom).toInt()
        }
        return Rect(0, 0, w, h)
    }

}
