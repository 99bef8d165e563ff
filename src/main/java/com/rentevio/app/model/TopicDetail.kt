/*
 * Mutable topic-page model holding text, an image with its ratio, colors, a height and bricks.
 * Only id and abHeight have defaults, both 0.
 */
package com.rentevio.app.model

import androidx.annotation.Keep
import com.rentevio.app.brick.BrickInfo

@Keep
data class TopicDetail(
    var id: Long=0,
    var title: String?,
    var desc: String?,
    var img: String?,
    var imgRatio: String?,
    var bgColor: String?,
    var aColor: String?,
    var bColor: String?,
    var fontColor: String?,
    var abHeight: Int=0,
    var bricks: List<BrickInfo>?
)
