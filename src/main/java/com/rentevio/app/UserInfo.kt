/*
 * Holds a signed-in user's identity, tokens and their expiry, nickname, avatar and VIP expiry.
 */
package com.rentevio.app

import androidx.annotation.Keep

@Keep
data class UserInfo(
    val uid: String,           // 用户唯一标识
    var expAt: Long,
    var token: String,
    var refreshToken: String,
    var nickName: String,           // 昵称
    var headImgUrl: String,  // 头像 URL
    var vipExpat: Long,                  // VIP 过期时间
)
