package com.rentevio.app.model

import androidx.annotation.Keep
import com.rentevio.app.brick.BrickInfo

/**
 *  专题item
 */
@Keep
data class TopicItem(
    var id: Long = 0L,
    var title: String?,
    var desc: String?,
    var url: String?,
    var img: String?,
    var imgRatio: String?,
    var bgColor: String?,
    var aColor: String?,
    var bColor: String?,
    var fontColor: String?,
    var abHeight: Int = 0,
    var bricks: List<BrickInfo>?
)
