/*
 * Holds a brick's layout code, refresh interval, URL and render data. It also turns a list of
 * bricks into BrickWrapper entries after loading every bitmap in parallel through BrickManager.
 * Wrappers for layout 22 are grouped together, and one of them is moved to the end.
 */
package com.rentevio.app.model

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import com.gardelin.lib.reactcanvas.ReactCell
import com.rentevio.BrickManager
import java.util.HashMap
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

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
     * dataTime defaults to the construction time, so a new brick goes stale interval milliseconds
     * after it is created.
     */
    fun dataTimeOut(): Boolean {
        return System.currentTimeMillis() - dataTime > interval
    }

    /**
     * Adds __pid and __addTime only when addTime is positive, always adds __brickId, and adds
     * __preView=1 in preview mode; an empty url gives an empty string.
     */
    fun getUrlInject(preView:Boolean = false): String {
        if (url.isEmpty()) return ""
        val uri = (Uri.parse(url))
        val injected = uri.buildUpon().let {
            if (addTime > 0) {
                it.appendQueryParameter("__pid", BrickManager.generatePid(this))
                    .appendQueryParameter("__addTime", "$addTime")
            }
            it.appendQueryParameter("__brickId",ubId.toString())
            if (preView){
                it.appendQueryParameter("__preView","1")
            }
            it.build()
        }
        return injected.toString()
    }

    /**
     * Sizes are fixed units scaled by BrickManager.atom: with atom 2.0, layout 42 gives 684 by
     * 322, and an unknown layout gives 0 by 0.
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

suspend fun List<Brick>.brickToBrickWrappers(): ArrayList<BrickWrapper> {
    val wrappers = arrayListOf<BrickWrapper>()
    var topBrickIndex = -1//顶部砖块的位置
    Log.d("brickToBrickWrappers", "brickToBrickWrappers: 开始预加载bitmap")
    // runBlocking returns only after every launched bitmap load has finished, so wrappers are
    // built after all loads complete.
    runBlocking {
        this@brickToBrickWrappers.forEach {
            launch(Dispatchers.Default) {
                BrickManager.loadBitmap(it)
            }
        }
    }
    Log.d("brickToBrickWrappers", "brickToBrickWrappers: 预加载完成")
    this.forEach {
        when (it.layout) {
            // These layouts keep list order with type 0; any layout not listed here or as 22 gets
            // no wrapper.
            0, 42, 44, -1 -> {
                wrappers.add(BrickWrapper(it, 0))
            }
            22 -> {
                if(topBrickIndex == -1){
                    wrappers.add(BrickWrapper(it, -1))
                    topBrickIndex = wrappers.size - 1
                }else{
                    // Later 22 bricks are inserted right after the previous one, keeping the group
                    // together: A, T1, B, T2, T3 becomes A, T1, T2, T3, B with topBrickIndex 3.
                    wrappers.add(++topBrickIndex,BrickWrapper(it, 1))
                    //截至这里，已经把位置非顶的Brick塞进了有顶正确的位置
                        return@forEach
                }
            }

        }

    }
    // This moves the wrapper at topBrickIndex, which is the latest inserted 22 brick; the example
    // above ends as A, T1, T2, B, T3.
    if(topBrickIndex != -1){
        //把顶部的砖块挪到最后面
        wrappers.add(wrappers.removeAt(topBrickIndex))
    }
    return wrappers
}
