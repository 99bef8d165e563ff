package com.rentevio.app.model.net

import com.rentevio.AppContext

/**
 * 网络日志内存缓冲 · 线程安全 · 上限 200 条
 *
 * 写入由 [NetLogInterceptor] 触发
 */
object NetLogStore {
  private const val MAX = 200
  private val entries = ArrayDeque<NetLogEntry>()

  @Synchronized
  fun add(entry: NetLogEntry) {
    entries.addLast(entry)
    // Oldest entries are dropped first, so the 201st add evicts the earliest one.
    while (entries.size > MAX) entries.removeFirst()
  }

  @Synchronized
  fun snapshot(): List<NetLogEntry> = entries.toList()

  @Synchronized
  fun clear() = entries.clear()

  /** 日志开关 · 由 [AppContext] 提供 */
  val enabled: Boolean get() = AppContext.enabled
}
