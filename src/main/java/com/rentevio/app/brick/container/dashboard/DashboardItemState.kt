/*
 * Holds the runtime state of one dashboard brick and refreshes it through V3RenderHost.renderLive
 * on the IO dispatcher. Each successful render copies the result into the public fields, then
 * writes the bitmap to a PNG in the cache directory named by pid. loadCacheImg reads that same
 * file back, so a bitmap can show before any render. After every attempt, successful or not, two
 * tracking events are sent, then the callback and all handlers run on Main. The loading flag lets
 * only one doLoad run per instance at a time.
 */
package com.rentevio.app.brick.container.dashboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.rentevio.app.collect.CollectAgent
import com.rentevio.app.v3.V3RenderHost
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//---------------------- 运行时实体-----------------------
class DashboardItemState(item: DashboardBrickItem) {
	private val loading = AtomicBoolean(false) //加载中标志，防止并发重复加载
	var bitmap: Bitmap? = null
	var brickItem: DashboardBrickItem
	var updateTime: Long = 0L
	var url: String? = null
	var version: String? = null  // V3：渲染图 URL
	var content: String? = null  // V3：编辑图 URL
	var extras: Map<String, Any>? = null  // V3：数据上下文
	var resultCode: Int = 0  // V3：最小刷新间隔(ms)
	var lastRenderTime: Long = 0L
	var callback: ((DashboardItemState) -> Unit)? = null //非协程版的回调
	var cost: Long = 0  // 数据请求耗时 (ms)
	var loadCost: Long = 0  // 渲染耗时 (ms)
	val isLoading: Boolean
		get() = loading.get()

	init {
		this.brickItem = item
	}

	//可注册多个处理器，按 key 区分
	private val handlers = ConcurrentHashMap<Int, (DashboardItemState) -> Unit>()
	/**
	 * A handler stored under an existing key replaces the earlier one.
	 */
	fun addHandler(key: Int, handler: (DashboardItemState) -> Unit) {
		this.handlers[key] = handler
	}

	//已在加载中时直接返回，防止并发重复加载
	suspend fun doLoad(context: Context) {
		// 原子地检查并设置,如果当前值等于 expect（参数1，false），则将其更新为 update（参数2，true）并返回 true；否则返回 false
		if (!loading.compareAndSet(false, true)) return
		withContext(Dispatchers.IO) {
			val startTime = System.currentTimeMillis()
			var renderSucc = false
			var totalCost = 0L
			try {
				Log.d(TAG, "doLoad# ${brickItem.brickInfo.title ?: ""}")
				// V3 渲染
				val scale = context.resources.displayMetrics.density
				val dataContext: Map<String, Any> = brickItem.config.params ?: emptyMap()
				val result = V3RenderHost.renderLive(
					brickItem.brickInfo.id, brickItem.pid, dataContext, scale)
				if (result == null) {
					Log.d(TAG, "doLoad# V3 渲染失败 id=${brickItem.brickInfo.id}")
				} else {
					renderSucc = true
					// For example, dataMs 120 and renderMs 80 give totalCost 200.
					totalCost = (result.dataMs + result.renderMs).toLong()
					bitmap = result.bitmap
					version = result.url
					content = result.editUrl
					extras = result.dataContext as Map<String, Any>
					resultCode = result.minIntervalMs
					cost = result.dataMs.toLong()
					loadCost = result.renderMs.toLong()
					updateTime = brickItem.config.updateTime
					url = brickItem.brickInfo.url
					lastRenderTime = System.currentTimeMillis()
					cacheBitmap(context)
				}
			} catch (e: Exception) {
				Log.e(TAG, "doLoad失败: ${e.message}", e)
			} finally {
				// The flag is cleared before the callbacks run, so a handler may start another
				// doLoad, and a failed load does not block later ones.
				loading.set(false)
				val elapsed = System.currentTimeMillis() - startTime
				// On success this reports the render's own timing; on failure or exception it
				// reports wall-clock time since start.
				val trackCost = if (renderSucc) totalCost else elapsed
				CollectAgent.track("widget_render", mapOf(
					"brick_id" to brickItem.brickInfo.id.toString(), "engine" to "v3",
					"success" to renderSucc, "cost_ms" to trackCost
				))
				CollectAgent.track("widget_refresh", mapOf(
					"brick_id" to brickItem.brickInfo.id.toString(), "trigger" to "auto",
					"success" to renderSucc, "cost_ms" to elapsed
				))
				// This also runs after a failure, when the fields still hold the previous load's
				// values.
				withContext(Dispatchers.Main) {
					callback?.invoke(this@DashboardItemState)
					notifyHandlers()
				}
			}
		}
	}

	private fun cacheBitmap(context: Context) { // 缓存图片
		try {
			// The name must match the one readCacheFile builds from the same pid.
			val file = File(context.cacheDir, "dashboard#${brickItem.pid}.png")
			// Without a bitmap nothing is written and any earlier cache file stays.
			val bmp = bitmap ?: return
			FileOutputStream(file).use { out -> bmp.compress(Bitmap.CompressFormat.PNG, 100, out) }
		} catch (e: Exception) {
			Log.e(TAG, "缓存图片失败: ${e.message}",e)
		}
	}

	suspend fun loadCacheImg(context: Context) {
		withContext(Dispatchers.IO) { //由于readCacheFile()是IO操作（文件读取），因此在此协程中运行
			if (bitmap == null) {
				val imgData = readCacheFile(context, brickItem.pid)
				// The read is slow, so bitmap is checked again in case a render set a fresh one
				// meanwhile, which the cached image must not overwrite.
				if (bitmap == null && imgData != null) {
					bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.size)
				}
			}
		}
	}

	companion object {
		private const val TAG = "DashboardItemState"

		fun readCacheFile(context: Context, pid: String): ByteArray? { // 从缓存文件中读取图片
			val cacheFile = File(context.cacheDir, "dashboard#${pid}.png")
			if (cacheFile.exists()) {
				try {
					val data = cacheFile.readBytes() ///读取缓存文件
					// A missing file, an empty file or a read error all give null, so the caller
					// skips decoding.
					if (data.isNotEmpty()) return data
				} catch (e: Exception) { e.printStackTrace() }
			}
			return null
		}
	}

	fun notifyHandlers() { //执行所有注册的处理
		// Iteration over ConcurrentHashMap does not block addHandler, and the call order follows
		// no registration order.
		for(entry in handlers) {
			entry.value.invoke(this)
		}
	}
}
