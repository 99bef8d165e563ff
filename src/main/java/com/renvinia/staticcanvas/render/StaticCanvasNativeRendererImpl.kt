/*
 * Hosts one native renderer handle and feeds it fonts, images, fallback links and scene data, then
 * turns native output into rendered bitmaps with stats and warnings. Construction creates the
 * handle and registers bundled fonts, system fonts and the default fallback chain before any
 * render can run. Every native call runs under the read side of a read-write lock, and only close
 * takes the write side, so closing waits for in-flight calls. A second lock guards the
 * registration maps. Those maps let repeated registrations of identical fonts, images or fallback
 * chains skip the native call.
 */
package com.renvinia.staticcanvas.render

import android.content.Context
import android.os.ParcelFileDescriptor
import com.renvinia.staticcanvas.StaticCanvasBundledFontSource
import com.renvinia.staticcanvas.StaticCanvasFallbackFontLink
import com.renvinia.staticcanvas.StaticCanvasFontAsset
import com.renvinia.staticcanvas.StaticCanvasImageAsset
import com.renvinia.staticcanvas.StaticCanvasRenderRequest
import com.renvinia.staticcanvas.StaticCanvasRenderStatsSnapshot
import com.renvinia.staticcanvas.StaticCanvasRenderedBitmap
import com.renvinia.staticcanvas.StaticCanvasSceneDirtyRange
import com.renvinia.staticcanvas.defaultFallbackFontLinks
import com.renvinia.staticcanvas.resolveDocumentImages
import com.renvinia.staticcanvas.withExtraWarnings
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.locks.ReentrantReadWriteLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Owns exactly one native renderer whose pool size must be positive; after close every method that
 * needs the handle throws through requireHandle.
 */
internal class StaticCanvasNativeRendererImpl(
    context: Context,
    poolSize: Int,
) : Closeable {
    /**
     * Shared by all native-touching methods so they can run concurrently; close takes the write
     * side, which cannot be acquired while any other thread still holds a read lock.
     */
    private val rwLock = ReentrantReadWriteLock()
    private val appContext = context.applicationContext
    /**
     * The read lock allows many holders at once, so this monitor serialises changes to the maps
     * and fallbackLinks and the registration calls that go with them.
     */
    private val syncLock = Any()
    /**
     * Last asset registered per token; fonts registered by descriptor are stored here with an
     * empty byte array and only their face index.
     */
    private val registeredFonts = mutableMapOf<String, StaticCanvasFontAsset>()
    /**
     * Raw bytes of bundled font assets keyed by asset path, so a font that falls back to byte
     * loading is read from assets once per instance.
     */
    private val fontDataCache = mutableMapOf<String, ByteArray>()
    private val registeredImages = mutableMapOf<String, StaticCanvasImageAsset>()
    private var fallbackLinks: List<StaticCanvasFallbackFontLink> = emptyList()
    /**
     * Zero means not yet created or already closed; requireHandle turns zero into an error.
     */
    private var rendererHandle: Long = 0L

    /**
     * Registration order matters: bundled fonts must be registered first because system-font
     * fallbacks reuse bundled tokens. If any step throws, the native renderer is destroyed and the
     * handle cleared, so a failed constructor does not leave a live native object behind.
     */
    init {
        require(poolSize > 0) { "StaticCanvas native renderer requires poolSize > 0." }
        rendererHandle = StaticCanvasNativeBindings.nativeCreateRenderer(poolSize)
        try {
            registerBundledFonts()
            registerSystemFonts()
            registerFallbackChain(defaultFallbackFontLinks())
        } catch (throwable: Throwable) {
            StaticCanvasNativeBindings.nativeDestroyRenderer(rendererHandle)
            rendererHandle = 0L
            throw throwable
        }
    }

    /**
     * Resolves document images outside the lock, times that step, then registers the images,
     * builds a cache key from document, assets and warnings, and renders the prepared payload. For
     * example, 2,500,000 ns spent resolving gives imageResolveMs of 2.5 in the returned stats.
     */
    suspend fun renderAsync(
        request: StaticCanvasRenderRequest,
    ): StaticCanvasRenderedBitmap {
        request.document.validate()
        val startedAtNanos = System.nanoTime()
        val resolvedImages = resolveDocumentImages(
            request.document,
            null,
            { key -> synchronized(syncLock) { registeredImages[key] } },
            { _, asset -> registerImageAsset(asset) },
        )
        val imageLoadDurationMs = (System.nanoTime() - startedAtNanos) / 1_000_000.0
        rwLock.read {
            // Registering again costs only a comparison when an identical asset with the same id
            // is already known, since registerImageAsset skips those.
            resolvedImages.assets.forEach(::registerImageAsset)
            val cacheKey = buildCacheKey(
                document = request.document,
                assets = resolvedImages.assets,
                warnings = resolvedImages.warnings,
            )
            val payload = request.document.toPreparedScenePayload(cacheKey)
            // The render result and the resolver's warnings are both handed to withExtraWarnings,
            // so image-resolution warnings reach the caller alongside render warnings.
            return withExtraWarnings(renderPreparedScene(
                payload,
                request.outputWidth,
                request.outputHeight,
                imageLoadDurationMs,
            ), resolvedImages.warnings)
        }
    }

    /**
     * Images are registered before the native scene is built, the same order updateScene uses. A
     * zero handle from native is reported as an exception rather than returned, so callers never
     * hold a zero scene handle from here.
     */
    fun createSceneHandle(
        payload: StaticCanvasPreparedScenePayload,
        images: List<StaticCanvasImageAsset>,
    ): Long {
        rwLock.read {
            images.forEach(::registerImageAsset)
            val handle = StaticCanvasNativeBindings.nativeCreateSceneHandle(
                requireHandle(),
                payload.version,
                payload.sceneWidth,
                payload.sceneHeight,
                payload.cornerRadius,
                payload.dark,
                payload.pixelRatioHint,
                payload.parentIndices,
                payload.orders,
                payload.types,
                payload.sourcePaths,
                payload.ids,
                payload.fieldNodeIndices,
                payload.fieldNames,
                payload.fieldValues,
                payload.spanNodeIndices,
                payload.spanTexts,
                payload.spanColors,
                payload.spanTextColors,
                payload.spanBgColors,
                payload.spanFontSizes,
                payload.spanTypefaces,
                payload.spanBaselineOffsets,
            )
            if (handle == 0L) {
                throw IllegalStateException("StaticCanvas native scene handle creation failed.")
            }
            return handle
        }
    }

    /**
     * Pushes a new payload into an existing scene handle. Dirty ranges are split into two parallel
     * int arrays of indices and masks; ranges (3, 1) and (7, 4) become [3, 7] and [1, 4]. An empty
     * list sends null for both.
     */
    fun updateScene(
        handle: Long,
        payload: StaticCanvasPreparedScenePayload,
        images: List<StaticCanvasImageAsset>,
        dirtyRanges: List<StaticCanvasSceneDirtyRange> = emptyList(),
    ) {
        rwLock.read {
            images.forEach(::registerImageAsset)
            StaticCanvasNativeBindings.nativeUpdateSceneHandle(
                requireHandle(),
                handle,
                payload.version,
                payload.sceneWidth,
                payload.sceneHeight,
                payload.cornerRadius,
                payload.dark,
                payload.pixelRatioHint,
                payload.parentIndices,
                payload.orders,
                payload.types,
                payload.sourcePaths,
                payload.ids,
                payload.fieldNodeIndices,
                payload.fieldNames,
                payload.fieldValues,
                payload.spanNodeIndices,
                payload.spanTexts,
                payload.spanColors,
                payload.spanTextColors,
                payload.spanBgColors,
                payload.spanFontSizes,
                payload.spanTypefaces,
                payload.spanBaselineOffsets,
                dirtyRanges.map { it.index }.takeIf { it.isNotEmpty() }?.toIntArray(),
                dirtyRanges.map { it.mask }.takeIf { it.isNotEmpty() }?.toIntArray(),
            )
        }
    }

    /**
     * A zero handle returns at once without touching the lock or checking whether the renderer is
     * still open.
     */
    fun destroySceneHandle(handle: Long) {
        if (handle == 0L) {
            return
        }
        rwLock.read {
            StaticCanvasNativeBindings.nativeDestroySceneHandle(requireHandle(), handle)
        }
    }

    /**
     * Renders an existing scene handle. Native fills the stats and flags arrays and the
     * one-element strategy holder as out-parameters. imageLoadDurationMs is only copied into the
     * stats, and sceneUpdateMs is always reported as 0.0.
     */
    fun renderSceneHandle(
        handle: Long,
        outputWidth: Int,
        outputHeight: Int,
        imageLoadDurationMs: Double,
    ): StaticCanvasRenderedBitmap {
        rwLock.read {
            require(outputWidth > 0 && outputHeight > 0) {
                "StaticCanvas native render requires positive output size."
            }
            // Sized to cover indices 0 through 5, all of which are read into the snapshot below.
            val stats = DoubleArray(6)
            // Sized to cover indices 0 through 18, all of which are read below; flags[2] and
            // flags[3] feed both the warnings and the hit counts.
            val flags = IntArray(19)
            val strategyHolder = arrayOf("")
            val bitmap = StaticCanvasNativeBindings.nativeRenderSceneHandleBitmap(
                requireHandle(),
                handle,
                outputWidth,
                outputHeight,
                stats,
                flags,
                strategyHolder,
            )
            val warnings = buildFallbackWarnings(
                fallbackCount = flags[2],
                emergencyFallbackCount = flags[3],
            )
            // The strategy string left in the holder by native is parsed together with the
            // fallback warnings; per-node warnings from the parse are then appended after the
            // fallback ones.
            val result = parseStrategyResult(strategyHolder[0], warnings)
            val nodeWarnings = result.nodes.flatMap { it.warnings }
            val mergedWarnings = warnings + nodeWarnings
            // stats[5] fills both prepareSceneMs and scenePrepareMs, and a nonzero flag counts as
            // a cache hit.
            val stats_ = StaticCanvasRenderStatsSnapshot(
                validateMs = stats[0],
                layoutMs = stats[1],
                textShapeMs = stats[2],
                rasterMs = stats[3],
                totalMs = stats[4],
                prepareSceneMs = stats[5],
                preparedSceneCacheHit = flags[4] != 0,
                imageResolveMs = imageLoadDurationMs,
                scenePrepareMs = stats[5],
                sceneUpdateMs = 0.0,
                sceneHandleCacheHit = flags[5] != 0,
                sceneGeneration = flags[6],
                dirtyNodeCount = flags[7],
                globalCacheHitCount = flags[8],
                globalCacheMissCount = flags[9],
                layoutCacheHitCount = flags[10],
                layoutCacheMissCount = flags[11],
                textLayoutCacheHitCount = flags[12],
                textLayoutCacheMissCount = flags[13],
                pathCacheHitCount = flags[14],
                pathCacheMissCount = flags[15],
                subtreeRasterCacheHitCount = flags[16],
                subtreeRasterCacheMissCount = flags[17],
                subtreeRasterBytes = flags[18],
                nodeCount = flags[0],
                textRunCount = flags[1],
                fallbackFontHitCount = flags[2],
                emergencyFallbackHitCount = flags[3],
            )
            return StaticCanvasRenderedBitmap(
                bitmap = bitmap,
                width = bitmap.width,
                height = bitmap.height,
                stride = bitmap.rowBytes,
                renderStats = stats_,
                warnings = mergedWarnings,
                strategy = result,
            )
        }
    }

    /**
     * Registers a catalog font under a caller-chosen token; registerBundledFont("NotoSansSC",
     * "SystemCJK") registers that catalog entry as SystemCJK. Returns false when the catalog has
     * no such token. The descriptor path is tried first, then byte loading, and any exception from
     * byte loading becomes false instead of propagating.
     */
    fun registerBundledFont(
        token: String,
        targetToken: String,
    ): Boolean {
        val source = loadBundledFontSources().firstOrNull { it.token == token } ?: return false
        if (registerBundledFontFd(source, targetToken)) {
            return true
        }
        return runCatching {
            val asset = loadFontAsset(source)
            registerFont(
                StaticCanvasFontAsset(
                    token = targetToken,
                    bytes = asset.bytes,
                    faceIndex = asset.faceIndex,
                ),
            )
            true
        }.getOrDefault(false)
    }

    /**
     * Each source keeps its own catalog token. Unlike registerBundledFont, an exception from
     * loadFontAsset propagates here, which during construction aborts the constructor and destroys
     * the renderer.
     */
    fun registerFontSources(sources: List<StaticCanvasBundledFontSource>) {
        rwLock.read {
            for (source in sources) {
                if (!registerBundledFontFd(source)) {
                    registerFont(loadFontAsset(source))
                }
            }
        }
    }

    /**
     * Taken under syncLock so it is ordered with font and fallback registrations on other threads.
     */
    fun setDefaultTypeface(token: String) {
        rwLock.read {
            synchronized(syncLock) {
                StaticCanvasNativeBindings.nativeSetDefaultTypeface(requireHandle(), token)
            }
        }
    }

    override fun close() {
        // ReentrantReadWriteLock does not support upgrading a read lock to a
        // write lock, so we must fully release the read lock before
        // acquiring the write lock to prevent deadlock.
        val readHoldCount = if (rwLock.writeHoldCount == 0) rwLock.readHoldCount else 0
        repeat(readHoldCount) { rwLock.readLock().unlock() }
        // Blocks until every other thread's read lock is released, so no native call is running
        // when the handle is destroyed.
        rwLock.write {
            try {
                val handle = rendererHandle
                if (handle != 0L) {
                    // Cleared before the native destroy so a second close does nothing and later
                    // calls fail in requireHandle instead of using a freed handle.
                    rendererHandle = 0L
                    StaticCanvasNativeBindings.nativeDestroyRenderer(handle)
                }
            } finally {
                // Restores the caller's own read holds so the unlocks in the enclosing read blocks
                // stay balanced after close returns.
                repeat(readHoldCount) { rwLock.readLock().lock() }
            }
        }
    }

    /**
     * Inline so the block runs in the caller's frame while the write lock is held.
     */
    private inline fun ReentrantReadWriteLock.write(block: () -> Unit) {
        writeLock().lock()
        try {
            block()
        } finally {
            writeLock().unlock()
        }
    }

    /**
     * Inline so that a return inside the block returns from the enclosing method, which the render
     * and scene methods rely on; the finally still releases the lock on that path.
     */
    private inline fun <T> ReentrantReadWriteLock.read(block: () -> T): T {
        readLock().lock()
        try {
            return block()
        } finally {
            readLock().unlock()
        }
    }

    /**
     * Renders a payload directly without a scene handle, passing the payload's cache key so native
     * can reuse prepared data across calls. Out-parameters and stats mapping match
     * renderSceneHandle.
     */
    fun renderPreparedScene(
        payload: StaticCanvasPreparedScenePayload,
        outputWidth: Int,
        outputHeight: Int,
        imageLoadDurationMs: Double,
    ): StaticCanvasRenderedBitmap {
        rwLock.read {
            require(outputWidth > 0 && outputHeight > 0) {
                "StaticCanvas native render requires positive output size."
            }
            val stats = DoubleArray(6)
            val flags = IntArray(19)
            val strategyHolder = arrayOf("")
            val bitmap = StaticCanvasNativeBindings.nativeRenderPreparedBitmap(
                requireHandle(),
                payload.version,
                payload.sceneWidth,
                payload.sceneHeight,
                payload.cornerRadius,
                payload.dark,
                payload.pixelRatioHint,
                payload.parentIndices,
                payload.orders,
                payload.types,
                payload.sourcePaths,
                payload.ids,
                payload.fieldNodeIndices,
                payload.fieldNames,
                payload.fieldValues,
                payload.spanNodeIndices,
                payload.spanTexts,
                payload.spanColors,
                payload.spanTextColors,
                payload.spanBgColors,
                payload.spanFontSizes,
                payload.spanTypefaces,
                payload.spanBaselineOffsets,
                payload.cacheKey,
                outputWidth,
                outputHeight,
                stats,
                flags,
                strategyHolder,
            )
            // Same flag indices as renderSceneHandle: flags[2] and flags[3] feed the fallback
            // warnings.
            val warnings = buildFallbackWarnings(
                fallbackCount = flags[2],
                emergencyFallbackCount = flags[3],
            )
            val result = parseStrategyResult(strategyHolder[0], warnings)
            val nodeWarnings = result.nodes.flatMap { it.warnings }
            val mergedWarnings = warnings + nodeWarnings
            val stats_ = StaticCanvasRenderStatsSnapshot(
                validateMs = stats[0],
                layoutMs = stats[1],
                textShapeMs = stats[2],
                rasterMs = stats[3],
                totalMs = stats[4],
                prepareSceneMs = stats[5],
                preparedSceneCacheHit = flags[4] != 0,
                imageResolveMs = imageLoadDurationMs,
                scenePrepareMs = stats[5],
                sceneUpdateMs = 0.0,
                sceneHandleCacheHit = flags[5] != 0,
                sceneGeneration = flags[6],
                dirtyNodeCount = flags[7],
                globalCacheHitCount = flags[8],
                globalCacheMissCount = flags[9],
                layoutCacheHitCount = flags[10],
                layoutCacheMissCount = flags[11],
                textLayoutCacheHitCount = flags[12],
                textLayoutCacheMissCount = flags[13],
                pathCacheHitCount = flags[14],
                pathCacheMissCount = flags[15],
                subtreeRasterCacheHitCount = flags[16],
                subtreeRasterCacheMissCount = flags[17],
                subtreeRasterBytes = flags[18],
                nodeCount = flags[0],
                textRunCount = flags[1],
                fallbackFontHitCount = flags[2],
                emergencyFallbackHitCount = flags[3],
            )
            return StaticCanvasRenderedBitmap(
                bitmap = bitmap,
                width = bitmap.width,
                height = bitmap.height,
                stride = bitmap.rowBytes,
                renderStats = stats_,
                warnings = mergedWarnings,
                strategy = result,
            )
        }
    }

    /**
     * Skips the native call only when the id is already registered with the same width, height,
     * stride and pixel contents; any difference, such as a changed stride, re-registers and
     * replaces the stored asset. The pixel comparison walks the whole array.
     */
    fun registerImageAsset(asset: StaticCanvasImageAsset) {
        rwLock.read {
            synchronized(syncLock) {
                val handle = requireHandle()
                val currentImage = registeredImages[asset.id]
                if (
                    currentImage != null &&
                    currentImage.width == asset.width &&
                    currentImage.height == asset.height &&
                    currentImage.stride == asset.stride &&
                    currentImage.pixels.contentEquals(asset.pixels)
                ) {
                    return
                }
                StaticCanvasNativeBindings.nativeRegisterImageAsset(
                    handle,
                    asset.id,
                    asset.width,
                    asset.height,
                    asset.stride,
                    asset.pixels,
                )
                registeredImages[asset.id] = asset
            }
        }
    }

    /**
     * Dedupes by token, face index and byte contents. A token first registered by descriptor is
     * stored with empty bytes, so a later byte registration with non-empty bytes under that token
     * does not match and is sent to native.
     */
    fun registerFont(asset: StaticCanvasFontAsset) {
        rwLock.read {
            synchronized(syncLock) {
                val handle = requireHandle()
                val currentFont = registeredFonts[asset.token]
                if (
                    currentFont != null &&
                    currentFont.faceIndex == asset.faceIndex &&
                    currentFont.bytes.contentEquals(asset.bytes)
                ) {
                    return
                }
                StaticCanvasNativeBindings.nativeRegisterFont(
                    handle,
                    asset.token,
                    asset.faceIndex,
                    asset.bytes,
                )
                registeredFonts[asset.token] = asset
            }
        }
    }

    /**
     * Always calls native, with no deduplication, then records a placeholder asset with empty
     * bytes. Callers pass a descriptor they have already detached; nothing here closes it.
     */
    fun registerFontFd(
        token: String,
        faceIndex: Int,
        fd: Int,
        offset: Long,
        length: Long,
    ) {
        rwLock.read {
            synchronized(syncLock) {
                StaticCanvasNativeBindings.nativeRegisterFontFd(
                    requireHandle(),
                    token,
                    faceIndex,
                    fd,
                    offset,
                    length,
                )
                registeredFonts[token] = StaticCanvasFontAsset(
                    token = token,
                    bytes = ByteArray(0),
                    faceIndex = faceIndex,
                )
            }
        }
    }

    /**
     * Flattens links into alternating primary and fallback tokens: [(A, B), (C, D)] becomes [A, B,
     * C, D]. An equal list skips the native call. The stored copy keeps that comparison stable
     * even if the caller later mutates its list.
     */
    fun registerFallbackChain(links: List<StaticCanvasFallbackFontLink>) {
        rwLock.read {
            synchronized(syncLock) {
                val handle = requireHandle()
                if (fallbackLinks == links) {
                    return
                }
                StaticCanvasNativeBindings.nativeRegisterFallbackFontChain(
                    handle,
                    Array(links.size * 2) { index ->
                        val link = links[index / 2]
                        if (index % 2 == 0) link.primaryToken else link.fallbackToken
                    },
                )
                fallbackLinks = links.toList()
            }
        }
    }

    // Bundled font sources cache, shared across all instances.
    companion object {
        /**
         * Read without the class lock on the fast path, so it must be volatile for the
         * double-checked load below.
         */
        @Volatile
        private var cachedBundledFonts: List<StaticCanvasBundledFontSource>? = null
    }

    /**
     * Loads the catalog once per process using double-checked locking on the class. If parsing or
     * validation throws, nothing is cached and the next call reads the asset again.
     */
    private fun loadBundledFontSources(): List<StaticCanvasBundledFontSource> {
        cachedBundledFonts?.let { return it }
        synchronized(StaticCanvasNativeRendererImpl::class.java) {
            cachedBundledFonts?.let { return it }
            val stream = appContext.assets.open("staticcases/staticcanvas-bundled-fonts.json")
            val catalog = BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192).use { reader ->
                parseBundledFontCatalog(JSONObject(reader.readText()))
            }
            require(catalog.kind == "StaticCanvasBundledFontCatalog") {
                "Unexpected bundled font catalog kind: ${catalog.kind}"
            }
            // A catalog without schemaVersion parses as 0 and fails here.
            require(catalog.schemaVersion == 1) {
                "Unsupported bundled font catalog schemaVersion: ${catalog.schemaVersion}"
            }
            cachedBundledFonts = catalog.fonts
            return catalog.fonts
        }
    }

    /**
     * A missing fonts array gives an empty list. Entries that are not objects, or that have a
     * blank token or file name, are skipped, and a missing faceIndex defaults to 0.
     */
    private fun parseBundledFontCatalog(obj: JSONObject): StaticCanvasBundledFontCatalog {
        val fonts = (obj.optJSONArray("fonts") ?: JSONArray()).let { array ->
            val result = ArrayList<StaticCanvasBundledFontSource>(array.length())
            for (i in 0 until array.length()) {
                val font = array.optJSONObject(i) ?: continue
                val token = font.optString("token")
                val fileName = font.optString("fileName")
                if (token.isBlank() || fileName.isBlank()) continue
                result.add(
                    StaticCanvasBundledFontSource(
                        token = token,
                        fileName = fileName,
                        faceIndex = font.optInt("faceIndex", 0),
                    ),
                )
            }
            result
        }
        return StaticCanvasBundledFontCatalog(
            kind = obj.optString("kind"),
            schemaVersion = obj.optInt("schemaVersion", 0),
            fonts = fonts,
        )
    }

    /**
     * Each catalog entry is registered under its own catalog token.
     */
    private fun registerBundledFonts() = registerFontSources(loadBundledFontSources())

    /**
     * Registers System, SystemCJK, SystemFallback and System-Bold in three stages, each only for
     * tokens still missing: resolver results, then fixed candidate paths, then bundled fonts. A
     * variable default System-Bold instance is held back until the end. registeredFiles keeps the
     * chosen file names for System and SystemCJK so the bold-alias checks can inspect them.
     */
    private fun registerSystemFonts() {
        val registeredTokens = mutableSetOf<String>()
        val registeredFiles = mutableMapOf<String, String>()

        // First pass: register fonts from the system font resolver
        // (targetToken → StaticCanvasSystemFontSource with file and ttcIndex).
        val systemFontMap = StaticCanvasSystemFontResolver.buildSystemFontMap()
        // Kept only if the resolver offers it; used after every other System-Bold option has
        // failed.
        var variableBoldSource: StaticCanvasSystemFontSource? = null
        for ((targetToken, source) in systemFontMap) {
            if (targetToken == "System-Bold" && source.isVariableDefaultInstance) {
                // Defer the variable-default System-Bold instance; it is only
                // used as a last resort below.
                variableBoldSource = source
                continue
            }
            // A failed registration leaves the token out of registeredTokens, so the
            // candidate-path pass still tries it.
            if (!registerFontFile(token = targetToken, faceIndex = source.ttcIndex, file = source.file)) {
                continue
            }
            registeredTokens += targetToken
            // Only these two tokens record a file name, because only they are read by the
            // bold-alias checks below.
            if (targetToken == "System") {
                registeredFiles[targetToken] = source.file.name
            } else if (targetToken == "SystemCJK") {
                registeredFiles[targetToken] = source.file.name
            }
        }

        // Second pass: hardcoded candidate paths for tokens the resolver
        // could not register.
        val candidateMap: Map<String, List<Pair<String, Int>>> = linkedMapOf(
            "SystemCJK" to listOf(
                "/system/fonts/NotoSansCJK-Regular.ttc" to 2,
                "/system/fonts/NotoSansSC-Regular.otf" to 0,
                "/system/fonts/DroidSansFallback.ttf" to 0,
                "/system/fonts/DroidSansFallbackFull.ttf" to 0,
            ),
            "SystemFallback" to listOf(
                "/system/fonts/Roboto-Regular.ttf" to 0,
                "/system/fonts/NotoSans-Regular.ttf" to 0,
                "/system/fonts/DroidSans.ttf" to 0,
            ),
            "System" to listOf(
                "/system/fonts/Roboto-Regular.ttf" to 0,
                "/system/fonts/NotoSans-Regular.ttf" to 0,
                "/system/fonts/DroidSans.ttf" to 0,
            ),
            "System-Bold" to listOf(
                "/system/fonts/Roboto-Bold.ttf" to 0,
                "/system/fonts/NotoSans-Bold.ttf" to 0,
                "/system/fonts/DroidSans-Bold.ttf" to 0,
            ),
        )
        // Map order is insertion order, so tokens are tried in the order listed.
        for ((token, candidates) in candidateMap) {
            if (token in registeredTokens) continue
            // The predicate itself registers the font, so candidates are tried in order and the
            // search stops at the first successful registration; .first then takes that path.
            val registeredPath = candidates.firstOrNull { (path, faceIndex) ->
                // For -Bold tokens, only accept files whose name says bold.
                if (token.endsWith("-Bold") && !isBoldFontFile(File(path))) return@firstOrNull false
                // A candidate that does not exist or cannot be read returns false and the next one
                // is tried.
                registerFontFile(token, faceIndex, File(path))
            }?.first
            if (registeredPath != null) {
                registeredTokens += token
                when {
                    token == "System" -> registeredFiles[token] = File(registeredPath).name
                    token == "SystemCJK" -> registeredFiles[token] = File(registeredPath).name
                }
            }
        }

        // Bundled font fallbacks.
        if ("SystemCJK" !in registeredTokens && registerBundledFont("NotoSansSC", "SystemCJK")) {
            // Reached only when the system offered no CJK font and the bundled NotoSansSC
            // registered under SystemCJK.
            registeredTokens += "SystemCJK"
            // Recorded so the bold-alias check finds "noto" in "notosanssc-regular.otf".
            registeredFiles["SystemCJK"] = "NotoSansSC-Regular.otf"
        }
        // Bold CJK alias (guess from file name attributes).
        if ("SystemCJK-Bold" !in registeredTokens) {
            // An unregistered SystemCJK gives an empty name, which matches nothing, so no bold
            // alias is attempted.
            val cjkName = (registeredFiles["SystemCJK"] ?: "").lowercase()
            if (cjkName.containsAny("noto", "sec", "droid")) {
                // The result is not checked, so a failed bundled bold registration leaves
                // SystemCJK-Bold unregistered.
                registerBundledFont("NotoSansSC-Bold", "SystemCJK-Bold")
            }
        }
        if ("System-Bold" !in registeredTokens) {
            val sysName = (registeredFiles["System"] ?: "").lowercase()
            // For example "roboto-regular.ttf" contains "roboto", so the bundled Roboto-Bold is
            // registered as System-Bold.
            if (sysName.containsAny("roboto", "noto", "droid")) {
                if (registerBundledFont("Roboto-Bold", "System-Bold")) {
                    registeredTokens += "System-Bold"
                }
            }
        }

        // Last resort: register the deferred variable-default System-Bold instance.
        if ("System-Bold" !in registeredTokens && variableBoldSource != null) {
            // Copied to a local val because the var cannot be smart-cast after the null check.
            val src = variableBoldSource!!
            if (registerFontFile(token = "System-Bold", faceIndex = src.ttcIndex, file = src.file)) {
                registeredTokens += "System-Bold"
            }
        }
    }

    /**
     * A plain case-sensitive substring test; callers lowercase the haystack first and pass
     * lowercase needles.
     */
    private fun String.containsAny(vararg needles: String): Boolean =
        needles.any { needle -> contains(needle) }

    /**
     * Returns true when the given font file should be considered a bold face
     * based on its filename.  Uses the canonical (symlink-resolved) name when
     * available.
     */
    private fun isBoldFontFile(file: File): Boolean {
        // If resolving the canonical path throws, the plain name is used; a symlink named
        // Roboto-Bold.ttf whose target lacks "bold" would be rejected.
        val canonicalName = runCatching { file.canonicalFile.name }.getOrNull() ?: file.name
        return canonicalName.contains("bold", ignoreCase = true)
    }

    /**
     * Exposes a bundled asset to native as a byte range of a file descriptor. Any exception,
     * including an asset that openFd cannot open, gives false so callers can fall back to loading
     * bytes.
     */
    private fun registerBundledFontFd(
        source: StaticCanvasBundledFontSource,
        targetToken: String? = null,
    ): Boolean {
        return try {
            appContext.assets.openFd("staticcases/${source.fileName}").use { assetFd ->
                val offset = assetFd.startOffset
                val length = assetFd.length
                // An empty range is rejected without registering anything.
                if (length <= 0L) return@use false
                // The duplicate is detached so it stays open after use closes the asset
                // descriptor; offset and length still locate the font inside that file.
                val dupFd = assetFd.parcelFileDescriptor.dup()
                val fd = dupFd.detachFd()
                registerFontFd(targetToken ?: source.token, source.faceIndex, fd, offset, length)
                true
            }
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Registers a whole file starting at offset 0; unreadable, empty or missing files and any
     * exception all give false.
     */
    private fun registerFontFile(
        token: String,
        faceIndex: Int,
        file: File,
    ): Boolean {
        return runCatching {
            if (!file.isFile || !file.canRead()) return@runCatching false
            val length = file.length()
            if (length <= 0L) return@runCatching false
            // Detaching leaves the raw descriptor open after the ParcelFileDescriptor wrapper is
            // dropped.
            val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).detachFd()
            registerFontFd(token, faceIndex, fd, 0L, length)
            true
        }.getOrDefault(false)
    }

    /**
     * Assets are read while syncLock is held, so concurrent loads of one path read it once and
     * later calls reuse the cached array.
     */
    private fun loadFontAsset(source: StaticCanvasBundledFontSource): StaticCanvasFontAsset {
        val assetPath = "staticcases/${source.fileName}"
        val bytes = synchronized(syncLock) {
            fontDataCache[assetPath] ?: appContext.assets.open(assetPath).use { stream ->
                stream.readBytes().also { fontDataCache[assetPath] = it }
            }
        }
        return StaticCanvasFontAsset(source.token, bytes, source.faceIndex)
    }

    /**
     * Every native-calling method goes through this, so use after close fails with an exception
     * instead of passing a zero handle to native.
     */
    private fun requireHandle(): Long {
        return rendererHandle.takeIf { it != 0L }
            ?: error("StaticCanvas native renderer has already been closed.")
    }
}
