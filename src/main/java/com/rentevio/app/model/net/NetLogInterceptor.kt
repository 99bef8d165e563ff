/*
 * Logs each request that passes through OkHttp into NetLogStore when logging is enabled. It times
 * the request, captures small request bodies and up to 4096 bytes of the response, and logs
 * failures with code -1 before rethrowing them.
 */
package com.rentevio.app.model.net

import okhttp3.Interceptor
import okhttp3.Response

import okio.Buffer

/**
 * OkHttp 网络日志拦截器
 *
 * 记录请求方法/URL/请求体/响应码/响应体/耗时 · 仅内存缓冲
 */
class NetLogInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val req = chain.request()
    // 开关关闭时直接放行 · 不读 body · 不建日志条目
    if (!NetLogStore.enabled) return chain.proceed(req)
    val start = System.currentTimeMillis()
    val reqBody = runCatching {
      val body = req.body ?: return@runCatching ""
      // 双工/单次流不预读 · 给占位符
      if (body.isDuplex() || body.isOneShot()) {
        "(stream)"
      } else {
        val len = body.contentLength()
        // Example: a contentLength of -1 (unknown) or 5000 falls outside 0..2048, so the entry
        // shows "(-1 bytes)" or "(5000 bytes)" and the body is never read.
        if (len !in 0..2048) "($len bytes)"
        else Buffer().also { body.writeTo(it) }.readUtf8()
      }
    }.getOrDefault("(unreadable)")
    return try {
      val resp = chain.proceed(req)
      // peekBody 读不消费原流 · 下游照常解析
      val respBody = runCatching { resp.peekBody(4096).string() }.getOrDefault("(unreadable)")
      NetLogStore.add(
        NetLogEntry(start, req.method, req.url.toString(), resp.code,
          System.currentTimeMillis() - start, reqBody, respBody, null)
      )
      resp
    } catch (e: Exception) {
      NetLogStore.add(
        NetLogEntry(start, req.method, req.url.toString(), -1,
          System.currentTimeMillis() - start, reqBody, "", "${e.javaClass.simpleName}: ${e.message}")
      )
      // The exception is rethrown so the caller still sees the failure.
      throw e
    }
  }
}
