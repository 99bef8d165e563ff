package com.rentevio.app.model.net

/** 一次请求事件 */
class NetLogEntry(
  val time: Long,
  val method: String,
  val url: String,
  val code: Int, // 网络层失败为 -1
  val tookMs: Long,
  val requestBody: String,
  val responseBody: String,
  val error: String?
)
