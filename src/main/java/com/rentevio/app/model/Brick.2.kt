package com.rentevio.app.model

import android.util.Log
import com.rentevio.BrickManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

suspend fun List<Brick>.brickToBrickWrappers(): ArrayList<BrickWrapper> {
    val wrappers = arrayListOf<BrickWrapper>()
    var topBrickIndex = -1//顶部砖块的位置
    Log.d("brickToBrickWrappers", "brickToBrickWrappers: 开始预加载bitmap")
    // Blocks the calling thread until every bitmap load launched here has finished.
    runBlocking {
        this@brickToBrickWrappers.forEach {
            launch(Dispatchers.Default) {
                BrickManager.loadBitmap(it)
            }
        }
    }
    Log.d("brickToBrickWrappers", "brickToBrickWrappers: 预加载完成")
    this.forEach {
        // Layouts other than these and 22 are dropped from the result.
        when (it.layout) {
            0, 42, 44, -1 -> {
                wrappers.add(BrickWrapper(it, 0))
            }
            22 -> {
                if(topBrickIndex == -1){
                    wrappers.add(BrickWrapper(it, -1))
                    topBrickIndex = wrappers.size - 1
                }else{
                    // Later layout-22 bricks stay contiguous after the first; topBrickIndex tracks
                    // the latest one.
                    wrappers.add(++topBrickIndex,BrickWrapper(it, 1))
                    //截至这里，已经把位置非顶的Brick塞进了有顶正确的位置
                        return@forEach
                }
            }

        }

    }
    // E.g. layouts 0,22,0,22 give A,B,D,C, then the latest layout-22 entry moves last: A,B,C,D.
    if(topBrickIndex != -1){
        //把顶部的砖块挪到最后面
        wrappers.add(wrappers.removeAt(topBrickIndex))
    }
    return wrappers
}
