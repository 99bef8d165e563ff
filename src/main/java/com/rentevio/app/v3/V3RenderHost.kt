/*
 * Renders a V3 bundle to a bitmap with the ReactCanvas runtime. Caller params are merged over the
 * bundle defaults, and preview or cached data is layered on top. When depends are enabled, an
 * ActionFlow run overwrites that data, and the result is serialized to JSON and drawn at scene
 * size times scale. The runtime is configured lazily once under a mutex, and native renders are
 * limited by a semaphore sized like the runtime pool. renderLive tries a fresh depends render
 * first, then a render from the last stored data, then returns null.
 */
package com.rentevio.app.v3

import android.graphics.Bitmap
import android.util.Log
import com.google.gson.Gson
import com.gardelin.lib.actionflow.ActionContext
import com.gardelin.lib.actionflow.FlowResult
import com.renvinia.reactcanvasnative.ReactCanvas
import com.renvinia.reactcanvasnative.ReactCanvasRenderOutput
import com.renvinia.reactcanvasnative.ReactCanvasRuntimeAlreadyConfigured
import com.renvinia.reactcanvasnative.ReactCanvasRuntimeConfig
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlin.math.roundToInt

/**
 * V3 渲染宿主：
 *   - render(bundle)：单次出图；
 *   - renderLive(id,url,params)：取 bundle，以最近一次 depends 数据兜底。
 */
object V3RenderHost {

    private const val TAG = "V3RenderHost"
    private val gson = Gson()
    private val runtimeMutex = Mutex()
    @Volatile private var runtimeReady = false
    /**
     * Half the cores, clamped to 2..4: 8 cores gives 4, and 2 cores gives 1, which is raised to 2.
     * The same value is the runtime poolSize, so the number of permits matches the pool.
     */
    private val renderParallelism = (Runtime.getRuntime().availableProcessors() / 2).coerceIn(2, 4)
    private val renderSemaphore = Semaphore(renderParallelism)

    /** 幂等地启动 RC 运行时。 */
    private suspend fun ensureRuntime() {
        // Lock-free fast path; @Volatile makes a flag set under the lock visible to other threads.
        if (runtimeReady) return
        runtimeMutex.withLock {
            // Rechecked inside the lock so callers racing past the first check configure the
            // runtime only once.
            if (runtimeReady) return
            try {
                ReactCanvas.configureRuntime(
                    V3BundleStore.getAppContext(),
                    ReactCanvasRuntimeConfig(poolSize = renderParallelism),
                )
            } catch (_: ReactCanvasRuntimeAlreadyConfigured) {
                // 已配置过，忽略
            }
            // Also set after ReactCanvasRuntimeAlreadyConfigured, so a runtime configured
            // elsewhere counts as ready. Any other exception leaves the flag false, and the next
            // call retries.
            runtimeReady = true
        }
    }

    /**
     * 预览渲染：以 V3 块自身的 previewdatas 作 data，[useDepends] 决定是否跑 depends。
     * 失败时返回 null。
     */
    suspend fun renderPreview(
        fileResId: Long,
        scale: Float,
        useDepends: Boolean,
    ): Bitmap? {
        return try {
            val bundle = V3BundleLoader.load(fileResId)
            render(
                bundle = bundle,
                params = emptyMap(),
                scale = scale,
                useDepends = useDepends,
            ).bitmap
        } catch (e: Exception) {
            Log.w(TAG, "V3# id=$fileResId 预览渲染失败", e)
            null
        }
    }

    /**
     * 完整渲染。
     * [useDepends] 为 true 且 bundle 含 depends 时，执行一遍 ActionFlow，其非空结果覆盖 data；
     * [fallbackDataOverride] 非空时代替 previewdatas 作为基础 data。
     * [cacheUrl] 非空时把 depends 新拿到的数据合并写入 [V3LastDataStore]。
     */
    suspend fun render(
        bundle: V3Bundle,
        params: Map<String, Any?> = emptyMap(),
        scale: Float,
        useDepends: Boolean = true,
        flowTimeoutMs: Int = 8_000,
        fallbackDataOverride: Map<String, Any?>? = null,
        cacheUrl: String = "",
    ): V3RenderResult {
        ensureRuntime()

        // Keys in params override the same keys from defaultParams.
        val mergedContext = HashMap<String, Any?>(bundle.defaultParams).apply { putAll(params) }
        // Data starts from the merged params, and the override (or previewData) overwrites equal
        // keys. A non-null empty override means previewData is not used at all.
        val dataContext = HashMap<String, Any?>(mergedContext).apply {
            (fallbackDataOverride ?: bundle.previewData).forEach { put(it.key, it.value) }
        }

        var flowMs = 0L
        if (useDepends && bundle.depends.isNotEmpty()) {
            // Null entries are dropped before they reach the flow as inputs.
            val flowInputs = mergedContext.filterValues { it != null }
            val flowStart = System.currentTimeMillis()
            when (val result = ActionContext.startWithNodes(bundle.depends, flowInputs, flowTimeoutMs)) {
                is FlowResult.Success -> {
                    val newData = HashMap<String, Any?>()
                    for ((key, value) in result.data) {
                        // Only non-null, non-empty results replace data, so an empty string, list
                        // or map from the flow keeps the earlier value.
                        if (value.isNonEmpty()) {
                            dataContext[key] = value
                            newData[key] = value
                        }
                    }
                    if (cacheUrl.isNotEmpty() && newData.isNotEmpty()) {
                        // Read-merge-write: keys this run did not return keep their stored values.
                        val merged = HashMap<String, Any?>(V3LastDataStore.load(cacheUrl) ?: emptyMap())
                        merged.putAll(newData)
                        V3LastDataStore.save(cacheUrl, merged)
                    }
                }
                // Timeout, cancellation and error all become IllegalStateException, which
                // renderLive catches to fall back.
                FlowResult.Timeout -> throw IllegalStateException("ActionFlow 超时")
                FlowResult.Canceled -> throw IllegalStateException("ActionFlow 取消")
                is FlowResult.Error -> throw IllegalStateException("ActionFlow 错误: ${result.message}")
            }
            flowMs = System.currentTimeMillis() - flowStart
        }

        val doc = HashMap<String, Any?>()
        doc["version"] = 3
        doc["scene"] = bundle.scene
        doc["data"] = dataContext
        doc["cells"] = bundle.rcCells

        // A missing or non-numeric size becomes 0, which the check below rejects. For example,
        // width 360 with scale 1.5 gives 540.
        val w = (bundle.scene["width"] as? Number)?.toDouble() ?: 0.0
        val h = (bundle.scene["height"] as? Number)?.toDouble() ?: 0.0
        val renderW = (w * scale).roundToInt()
        val renderH = (h * scale).roundToInt()
        if (renderW <= 0 || renderH <= 0) throw IllegalStateException("scene 尺寸非法")

        // The document is built outside the semaphore; only the native render holds a permit.
        val documentJson = gson.toJson(doc)
        val rcDocument = ReactCanvas.buildDocumentFromJson(documentJson)

        val renderStart = System.currentTimeMillis()
        val bitmap = renderSemaphore.withPermit {
            val output = ReactCanvasRenderOutput(renderW, renderH)
            ReactCanvas.getRuntime().render(rcDocument, output)
        }
        val nativeRenderMs = System.currentTimeMillis() - renderStart

        return V3RenderResult(
            bitmap = bitmap.bitmap,
            dataContext = dataContext,
            url = bundle.url,
            editUrl = bundle.editUrl,
            minIntervalMs = bundle.refreshInterval,
            dataMs = flowMs,
            renderMs = nativeRenderMs,
        )
    }

    /**
     * 取 V3 bundle + 最近一次 depends 数据兜底。
     * depends 正常执行则用最新数据；失败则回退上次数据；都没有则返回 null（空白兜底）。
     */
    suspend fun renderLive(
        fileResId: Long,
        bundleUrl: String,
        params: Map<String, Any?>,
        scale: Float,
    ): V3RenderResult? {
        // A bundle that cannot be loaded ends the call with null, with no fallback attempt.
        val bundle = try { V3BundleLoader.load(fileResId) } catch (e: Exception) {
            Log.w(TAG, "V3# id=$fileResId 取块失败", e); return null
        }

        // Read before the first render, which may save newer data. The fallback below uses this
        // earlier snapshot.
        val lastData = V3LastDataStore.load(bundleUrl)

        // 优先跑 depends 拉最新数据
        try {
            // Seeding data with lastData means keys the flow leaves empty or missing still show
            // their last values.
            return render(
                bundle = bundle, params = params, scale = scale, useDepends = true,
                fallbackDataOverride = lastData ?: emptyMap(), cacheUrl = bundleUrl,
            )
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the generic handler below as
            // a render failure.
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "V3# id=$fileResId depends渲染失败", e)
        }

        // 兜底：用上次 data 重新画一张
        if (lastData == null || lastData.isEmpty()) {
            Log.w(TAG, "V3# id=$fileResId 无上次数据，空白兜底")
            return null
        }
        // This path runs only when stored data exists and is non-empty.
        return try {
            // useDepends is false, so no flow runs and the store is not written even though
            // cacheUrl is passed.
            render(
                bundle = bundle, params = params, scale = scale, useDepends = false,
                fallbackDataOverride = lastData, cacheUrl = bundleUrl,
            )
        } catch (e: Exception) {
            Log.w(TAG, "V3# id=$fileResId 上次数据兜底渲染也失败", e)
            null
        }
    }

    /**
     * Numbers and booleans count as non-empty, including 0 and false.
     */
    private fun Any?.isNonEmpty(): Boolean = when (this) {
        null -> false
        is String -> isNotEmpty()
        is List<*> -> isNotEmpty()
        is Map<*, *> -> isNotEmpty()
        else -> true
    }
}
