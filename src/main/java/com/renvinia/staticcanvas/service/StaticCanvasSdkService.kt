/*
 * Runs one process-wide StaticCanvas renderer. initialize builds a native renderer from fonts,
 * fallback links and warmup renders, and shutdown frees it together with every scene handle the
 * state tracks. Each render and scene call first resolves the document's images through
 * resolveImagesWithRecovery, which loads each distinct cacheKey once through the state's claim and
 * complete calls. It then builds a cache key and a prepared payload for the native renderer. Scene
 * handles keep the native pointer in lastUpdateTime, the destroyed flag in isRebuilt and the last
 * image-resolve time in scale. Every call other than initialize fails until initialize has
 * succeeded.
 */
package com.renvinia.staticcanvas.service

import android.content.Context
import com.renvinia.staticcanvas.StaticCanvasDocument
import com.renvinia.staticcanvas.StaticCanvasDocumentImageReference
import com.renvinia.staticcanvas.StaticCanvasFallbackFontLink
import com.renvinia.staticcanvas.StaticCanvasFontAsset
import com.renvinia.staticcanvas.StaticCanvasImageAsset
import com.renvinia.staticcanvas.StaticCanvasImageResolveRequest
import com.renvinia.staticcanvas.StaticCanvasImageResolveResult
import com.renvinia.staticcanvas.StaticCanvasImageResolver
import com.renvinia.staticcanvas.StaticCanvasInitializeOptions
import com.renvinia.staticcanvas.StaticCanvasRenderRequest
import com.renvinia.staticcanvas.StaticCanvasRenderSceneOptions
import com.renvinia.staticcanvas.StaticCanvasRenderedBitmap
import com.renvinia.staticcanvas.StaticCanvasResolvedImages
import com.renvinia.staticcanvas.StaticCanvasSceneDirtyRange
import com.renvinia.staticcanvas.StaticCanvasSceneHandle
import com.renvinia.staticcanvas.StaticCanvasScenePatch
import com.renvinia.staticcanvas.StaticCanvasSceneUpdateResult
import com.renvinia.staticcanvas.StaticCanvasWarning
import com.renvinia.staticcanvas.checkerAssets
import com.renvinia.staticcanvas.decodeImageAsset
import com.renvinia.staticcanvas.fnv1aHex
import com.renvinia.staticcanvas.mergeFallbackFontLinks
import com.renvinia.staticcanvas.parseDataUrl
import com.renvinia.staticcanvas.warningFor
import com.renvinia.staticcanvas.withExtraWarnings
import com.renvinia.staticcanvas.render.StaticCanvasNativeRendererImpl
import com.renvinia.staticcanvas.render.buildCacheKey
import com.renvinia.staticcanvas.render.toPreparedScenePayload
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds at most one StaticCanvasServiceState, swapped only under the mutex, so every public call
 * works against the same renderer until shutdown.
 */
internal object StaticCanvasSdkService {
    /**
     * Serialises initialize, shutdown, scene creation and scene destruction, so a native scene is
     * never created or freed while the renderer is being replaced or closed.
     */
    private val mutex = Mutex()

    /**
     * Volatile because isInitialized, render, updateScene and renderScene read it without taking
     * the mutex.
     */
    @Volatile
    private var currentState: StaticCanvasServiceState? = null

    suspend fun initialize(
        context: Context,
        options: StaticCanvasInitializeOptions,
    ) {
        // Checked before the lock is taken, so a bad pool size throws IllegalArgumentException
        // without waiting on a running initialize or shutdown.
        require(options.poolSize > 0) {
            "StaticCanvas initialize requires poolSize > 0."
        }

        mutex.withLock {
            // The merged chain is used both for the config key and for registration, so two option
            // sets that merge to the same chain count as the same configuration.
            val fallbackChain = mergeFallbackFontLinks(options.fallbackFontChain)
            // Fingerprints every option that shapes the renderer. For example, poolSize 2, one
            // font with token Inter at face 0, no fallback links, no resolver, default typeface
            // Inter and no warmups give
            // "poolSize=2|fonts=Inter#0#<hash>|fallback=|resolver=none|defaultTypeface=Inter|warmups=".
            val configKey = buildString {
                append("poolSize=")
                append(options.poolSize)
                append("|fonts=")
                append(
                    options.fonts.joinToString(",") { font ->
                        fontAssetKey(font)
                    }
                )
                append("|fallback=")
                append(
                    fallbackChain.joinToString(",") { link ->
                        fallbackFontLinkKey(link)
                    }
                )
                append("|resolver=")
                // Only whether a resolver is present enters the key, so swapping one resolver
                // instance for another does not count as a configuration change.
                append(if (options.imageResolver != null) "configured" else "none")
                append("|defaultTypeface=")
                append(options.defaultTypeface ?: "")
                append("|warmups=")
                append(
                    options.warmupRequests.joinToString(",") { request ->
                        warmupRequestKey(request)
                    }
                )
            }

            val existingState = currentState
            // First initialization: fonts, the fallback chain and the default typeface are
            // registered before any warmup, so warmup renders use the final font setup.
            if (existingState == null) {
                val renderer = StaticCanvasNativeRendererImpl(
                    context = context,
                    poolSize = options.poolSize,
                )
                options.fonts.forEach(renderer::registerFont)
                renderer.registerFallbackChain(fallbackChain)
                options.defaultTypeface?.let(renderer::setDefaultTypeface)

                val state = StaticCanvasServiceState(
                    configKey = configKey,
                    renderer = renderer,
                    imageResolver = options.imageResolver,
                )

                // Warmups run through the same path as render(), resolving images and registering
                // them with the renderer. The state is published only after all of them succeed.
                try {
                    options.warmupRequests.forEach { request ->
                        renderWithState(state, request)
                    }
                } catch (error: Throwable) {
                    // On a failed warmup the new renderer is closed and currentState stays null,
                    // so a later initialize starts from scratch and nothing leaks.
                    renderer.close()
                    throw error
                }

                currentState = state
                return
            }

            // A repeated initialize with an identical key returns quietly. Any difference, even in
            // warmup sizes or document content, throws IllegalArgumentException until shutdown()
            // runs.
            require(existingState.configKey == configKey) {
                "StaticCanvasSdk is already initialized with a different configuration. Call shutdown() first."
            }
        }
    }

    /**
     * Hashing the bytes makes two fonts with the same token and face but different data produce
     * different keys.
     */
    private fun fontAssetKey(font: StaticCanvasFontAsset): CharSequence =
        "${font.token}#${font.faceIndex}#${fnv1aHex(font.bytes)}"

    private fun fallbackFontLinkKey(link: StaticCanvasFallbackFontLink): CharSequence =
        "${link.primaryToken}->${link.fallbackToken}"

    private fun warmupRequestKey(request: StaticCanvasRenderRequest): CharSequence =
        "${request.outputWidth}x${request.outputHeight}:${fnv1aHex(request.document.toJsonString().toByteArray())}"

    suspend fun shutdown() {
        mutex.withLock {
            // Each tracked handle with a live native pointer is destroyed and zeroed, and every
            // handle is marked isRebuilt, so later updates or renders on it throw instead of
            // touching the closed renderer.
            currentState?.let { state ->
                state.sceneHandles.forEach { handle ->
                    if (handle.lastUpdateTime != 0L) {
                        state.renderer.destroySceneHandle(handle.lastUpdateTime)
                        handle.lastUpdateTime = 0L
                    }
                    handle.isRebuilt = true
                }
                state.sceneHandles.clear()
                state.renderer.close()
            }
            // Set to null even when nothing was initialized, so shutdown can be called any number
            // of times.
            currentState = null
        }
    }

    /**
     * Reads the volatile field without the mutex, so the answer can already be stale when a
     * concurrent initialize or shutdown is running.
     */
    fun isInitialized(): Boolean = currentState != null

    suspend fun createScene(document: StaticCanvasDocument): StaticCanvasSceneHandle {
        val state = checkNotNull(currentState) {
            "StaticCanvasSdk is not initialized."
        }
        // Validation and image resolution run before the mutex is taken, so slow image loads for
        // one scene do not block shutdown or other scene creation.
        document.validate()
        val resolveStartedAt = System.nanoTime()
        val resolvedImages = resolveImagesWithRecovery(state, document)
        // Elapsed nanoseconds become fractional milliseconds: 2,500,000 ns gives 2.5. The value is
        // stored on the handle as scale.
        val imageResolveMs = (System.nanoTime() - resolveStartedAt) / 1_000_000.0
        val renderCacheKey = buildCacheKey(document, resolvedImages.assets, resolvedImages.warnings)
        val preparedScene = document.toPreparedScenePayload(cacheKey = renderCacheKey)
        // The handle is tracked so shutdown() can free its native scene. Creating and tracking
        // hold the mutex, so a shutdown meanwhile cannot miss the scene.
        return mutex.withLock {
            // Identity rather than a null check: a shutdown followed by a new initialize during
            // image resolution yields a different state object, and this rejects it rather than
            // creating the scene in the new renderer.
            check(currentState === state) {
                "StaticCanvasSdk is not initialized."
            }
            val nativePtr = state.renderer.createSceneHandle(preparedScene, resolvedImages.assets)
            StaticCanvasSceneHandle(
                id = UUID.randomUUID().toString(),
                document = document,
                lastUpdateTime = nativePtr,
                resourceWarnings = resolvedImages.warnings,
                scale = imageResolveMs,
            ).also(state.sceneHandles::add)
        }
    }

    suspend fun destroyScene(handle: StaticCanvasSceneHandle) {
        // lastUpdateTime holds the native scene pointer, and 0 means none. Zeroing it makes a
        // second destroy a no-op; the mutex keeps shutdown from freeing it at the same time. The
        // handle is marked isRebuilt even when the service is not initialized.
        mutex.withLock {
            currentState?.let { state ->
                if (handle.lastUpdateTime != 0L) {
                    state.renderer.destroySceneHandle(handle.lastUpdateTime)
                    handle.lastUpdateTime = 0L
                }
                // Removing the handle keeps shutdown from visiting it again. Handles already
                // dropped by shutdown are simply not found.
                state.sceneHandles.remove(handle)
            }
            handle.isRebuilt = true
        }
    }

    suspend fun updateScene(
        handle: StaticCanvasSceneHandle,
        patches: List<StaticCanvasScenePatch>,
    ): StaticCanvasSceneUpdateResult {
        val state = checkNotNull(currentState) {
            "StaticCanvasSdk is not initialized."
        }
        // The patch scan decides whether a full rebuild is forced and which ranges are dirty. The
        // patched document is then compared by signature, and a signature change also forces a
        // rebuild.
        val patchResult = collectPatchDirtyInfo(handle.document, patches)
        val nextDocument = applyScenePatches(handle.document, patches)
        val fullRebuild = patchResult.first || signatureOf(handle.document) != signatureOf(nextDocument)
        // A full rebuild sends no dirty ranges, since the whole scene is replaced anyway.
        val dirtyRanges = if (fullRebuild) emptyList() else patchResult.second
        return updateSceneWithDirtyRanges(
            state = state,
            handle = handle,
            nextDocument = nextDocument,
            fullRebuild = fullRebuild,
            dirtyRanges = dirtyRanges,
        )
    }

    suspend fun updateSceneDocument(
        handle: StaticCanvasSceneHandle,
        nextDocument: StaticCanvasDocument,
    ): StaticCanvasSceneUpdateResult {
        val state = checkNotNull(currentState) {
            "StaticCanvasSdk is not initialized."
        }
        // Without patches, the dirty ranges are derived by comparing the old and new documents
        // directly, and only when their signatures match.
        val fullRebuild = signatureOf(handle.document) != signatureOf(nextDocument)
        val dirtyRanges = if (fullRebuild) emptyList() else computeDirtyRanges(handle.document, nextDocument)
        return updateSceneWithDirtyRanges(
            state = state,
            handle = handle,
            nextDocument = nextDocument,
            fullRebuild = fullRebuild,
            dirtyRanges = dirtyRanges,
        )
    }

    private suspend fun updateSceneWithDirtyRanges(
        state: StaticCanvasServiceState,
        handle: StaticCanvasSceneHandle,
        nextDocument: StaticCanvasDocument,
        fullRebuild: Boolean,
        dirtyRanges: List<StaticCanvasSceneDirtyRange>,
    ): StaticCanvasSceneUpdateResult {
        // isRebuilt is set by destroyScene and shutdown. Updating such a handle throws
        // IllegalStateException before any validation or native work.
        if (handle.isRebuilt) {
            throw IllegalStateException("StaticCanvas sceneHandle has already been destroyed.")
        }
        val updateStartedAt = System.nanoTime()
        // Validation happens before the skip check, so an invalid document throws even when it
        // equals the current one.
        nextDocument.validate()
        // Nothing changed and no earlier image warnings to retry: skip the native update.
        if (
            !fullRebuild &&
            dirtyRanges.isEmpty() &&
            handle.document == nextDocument &&
            !hasResourceWarnings(handle.resourceWarnings)
        ) {
            // The skip path leaves the generation unchanged and reports the handle's existing
            // warnings with zero image-resolve time.
            handle.dirtyNodeCount = 0
            return StaticCanvasSceneUpdateResult(
                sceneGeneration = handle.generation,
                rebuilt = false,
                changedNodeCount = 0,
                dirtyNodeCount = 0,
                warnings = handle.resourceWarnings,
                sceneUpdateMs = (System.nanoTime() - updateStartedAt) / 1_000_000.0,
                imageResolveMs = 0.0,
            )
        }
        val resolveStartedAt = System.nanoTime()
        // Images are resolved again for every non-skipped update, so images that failed before are
        // retried and new references are loaded.
        val resolvedImages = resolveImagesWithRecovery(state, nextDocument)
        val imageResolveMs = (System.nanoTime() - resolveStartedAt) / 1_000_000.0
        // On a full rebuild this counts differing nodes; otherwise it counts dirty ranges, one per
        // dirty node.
        val updatedNodeCount =
            if (fullRebuild) editDistance(handle.document, nextDocument) else dirtyRanges.size
        val renderCacheKey = buildCacheKey(nextDocument, resolvedImages.assets, resolvedImages.warnings)
        val nativePreparedScene = nextDocument.toPreparedScenePayload(cacheKey = renderCacheKey)
        // With a live native scene the update is applied in place, passing dirty ranges only for
        // incremental updates. Without one, a new native scene is created and the handle is
        // tracked again so shutdown frees it.
        if (handle.lastUpdateTime != 0L) {
            state.renderer.updateScene(
                handle = handle.lastUpdateTime,
                payload = nativePreparedScene,
                images = resolvedImages.assets,
                dirtyRanges = if (fullRebuild) emptyList() else dirtyRanges,
            )
        } else {
            handle.lastUpdateTime =
                state.renderer.createSceneHandle(nativePreparedScene, resolvedImages.assets)
            state.sceneHandles.add(handle)
        }
        // Handle fields change only after the native call returns, so if it throws, the handle
        // keeps its previous document, generation and warnings.
        handle.document = nextDocument
        // Generation rises by one per applied update. For example, a scene at generation 3 reports
        // 4 after the next non-skipped update.
        handle.generation += 1
        handle.dirtyNodeCount = updatedNodeCount
        handle.resourceWarnings = resolvedImages.warnings
        handle.scale = imageResolveMs
        // changedNodeCount and dirtyNodeCount are the same number here: differing nodes on a
        // rebuild, dirty ranges otherwise.
        return StaticCanvasSceneUpdateResult(
            sceneGeneration = handle.generation,
            rebuilt = fullRebuild,
            changedNodeCount = updatedNodeCount,
            dirtyNodeCount = updatedNodeCount,
            warnings = resolvedImages.warnings,
            sceneUpdateMs = (System.nanoTime() - updateStartedAt) / 1_000_000.0,
            imageResolveMs = imageResolveMs,
        )
    }

    /**
     * A one-shot render with no scene handle. It resolves images and renders the document at the
     * requested output size.
     */
    suspend fun render(request: StaticCanvasRenderRequest): StaticCanvasRenderedBitmap {
        val state = checkNotNull(currentState) {
            "StaticCanvasSdk is not initialized."
        }
        return renderWithState(state, request)
    }

    suspend fun renderScene(
        handle: StaticCanvasSceneHandle,
        options: StaticCanvasRenderSceneOptions,
    ): StaticCanvasRenderedBitmap {
        val state = checkNotNull(currentState) {
            "StaticCanvasSdk is not initialized."
        }
        // Checked before the retry step, so a destroyed handle never triggers image loading or
        // native calls.
        if (handle.isRebuilt) {
            throw IllegalStateException("StaticCanvas sceneHandle has already been destroyed.")
        }
        // Retry image resolution when earlier loads left resource warnings.
        if (hasResourceWarnings(handle.resourceWarnings)) {
            val resolveStartedAt = System.nanoTime()
            val resolvedImages = resolveImagesWithRecovery(state, handle.document)
            handle.scale = (System.nanoTime() - resolveStartedAt) / 1_000_000.0
            handle.resourceWarnings = resolvedImages.warnings
            val renderCacheKey = buildCacheKey(handle.document, resolvedImages.assets, resolvedImages.warnings)
            val nativePreparedScene = handle.document.toPreparedScenePayload(cacheKey = renderCacheKey)
            if (handle.lastUpdateTime != 0L) {
                state.renderer.updateScene(
                    handle = handle.lastUpdateTime,
                    payload = nativePreparedScene,
                    images = resolvedImages.assets,
                )
            } else {
                handle.lastUpdateTime =
                    state.renderer.createSceneHandle(nativePreparedScene, resolvedImages.assets)
                state.sceneHandles.add(handle)
            }
        }
        // A handle can reach this point without a native scene only if the retry step did not
        // create one, and rendering then throws instead of passing a zero pointer.
        if (handle.lastUpdateTime == 0L) {
            throw IllegalStateException("StaticCanvas sceneHandle has no native handle.")
        }
        // The reported image-load time is handle.scale, the duration of the last resolve for this
        // scene, not time spent in this call. The handle's resource warnings are added to the
        // renderer's result.
        return withExtraWarnings(state.renderer.renderSceneHandle(
            handle = handle.lastUpdateTime,
            outputWidth = options.width,
            outputHeight = options.height,
            imageLoadDurationMs = handle.scale,
        ), handle.resourceWarnings)
    }

    private suspend fun renderWithState(
        state: StaticCanvasServiceState,
        request: StaticCanvasRenderRequest,
    ): StaticCanvasRenderedBitmap {
        request.document.validate()
        val resolveStartedAt = System.nanoTime()
        val resolvedImages = resolveImagesWithRecovery(state, request.document)
        val imageResolveMs = (System.nanoTime() - resolveStartedAt) / 1_000_000.0

        // Each resolved asset is registered with the renderer before the prepared scene is
        // rendered, so the payload's image references can be found by the native side.
        resolvedImages.assets.forEach(state.renderer::registerImageAsset)
        val renderCacheKey = buildCacheKey(request.document, resolvedImages.assets, resolvedImages.warnings)
        return withExtraWarnings(state.renderer.renderPreparedScene(
            payload = request.document.toPreparedScenePayload(cacheKey = renderCacheKey),
            outputWidth = request.outputWidth,
            outputHeight = request.outputHeight,
            imageLoadDurationMs = imageResolveMs,
        ), resolvedImages.warnings)
    }

    /**
     * Loads each image of the document once per cacheKey and never throws for a failed image:
     * failures become warnings, and the assets list holds only images that loaded.
     */
    private suspend fun resolveImagesWithRecovery(
        state: StaticCanvasServiceState,
        document: StaticCanvasDocument,
    ): StaticCanvasResolvedImages {
        // Keyed by cacheKey, so nodes sharing an image resolve once. For nodes with keys a, b, a,
        // two loads run in order a then b, and the third node's reference replaces the first's as
        // the value for a.
        val uniqueReferences = linkedMapOf<String, StaticCanvasDocumentImageReference>()
        document.collectCellNodes().forEach { node ->
            uniqueReferences[node.cacheKey] = node
        }

        val assets = mutableListOf<StaticCanvasImageAsset>()
        val warnings = mutableListOf<StaticCanvasWarning>()

        uniqueReferences.values.forEach { reference ->
            when (val claim = state.claimImageLoad(reference.cacheKey)) {
                is StaticCanvasImageLoadClaim.Cached -> {
                    assets += claim.asset
                }
                is StaticCanvasImageLoadClaim.Owner -> {
                    val outcome = loadImageOutcome(
                        reference = reference,
                        imageResolver = state.imageResolver,
                    )
                    state.completeImageLoad(
                        cacheKey = reference.cacheKey,
                        token = claim.token,
                        outcome = outcome,
                    )
                    addLoadOutcome(outcome, reference, assets, warnings)
                }
                is StaticCanvasImageLoadClaim.Join -> {
                    addLoadOutcome(claim.load.await(), reference, assets, warnings)
                }
            }
        }

        return StaticCanvasResolvedImages(
            assets = assets,
            warnings = warnings,
        )
    }

    /**
     * An outcome with an asset adds the asset. One without adds a warning for the reference, using
     * its code or resource_fetch_failed when the outcome carries none.
     */
    private fun addLoadOutcome(
        outcome: StaticCanvasImageLoadOutcome,
        reference: StaticCanvasDocumentImageReference,
        assets: MutableList<StaticCanvasImageAsset>,
        warnings: MutableList<StaticCanvasWarning>,
    ) {
        val asset = outcome.asset
        if (asset != null) {
            assets += asset
        } else {
            warnings += warningFor(
                code = outcome.warningCode ?: "resource_fetch_failed",
                image = reference,
            )
        }
    }

    /**
     * Tries the sources in a fixed order: the checkerAssets map, then inline data URLs, then http,
     * https and file URIs through the resolver. The first applicable source decides the outcome.
     */
    private suspend fun loadImageOutcome(
        reference: StaticCanvasDocumentImageReference,
        imageResolver: StaticCanvasImageResolver?,
    ): StaticCanvasImageLoadOutcome {
        checkerAssets[reference.cacheKey]?.let {
            return StaticCanvasImageLoadOutcome(asset = it)
        }

        // Data URLs are decoded locally and never reach the resolver. Any parse or decode failure
        // becomes resource_too_large when the error message says so, otherwise
        // resource_decode_failed.
        if (reference.uri.startsWith("data:")) {
            return try {
                val uriWithMime = parseDataUrl(reference.uri)
                StaticCanvasImageLoadOutcome(
                    asset = decodeImageAsset(
                        id = reference.cacheKey,
                        bytes = uriWithMime.bytes,
                        mimeType = uriWithMime.mimeType,
                    ),
                )
            } catch (error: Throwable) {
                StaticCanvasImageLoadOutcome(
                    warningCode = if (error.message == "resource_too_large") {
                        "resource_too_large"
                    } else {
                        "resource_decode_failed"
                    },
                )
            }
        }

        val normalizedUri = reference.uri.lowercase()
        val supportedScheme =
            normalizedUri.startsWith("http://") ||
                normalizedUri.startsWith("https://") ||
                normalizedUri.startsWith("file://")
        if (!supportedScheme) {
            return StaticCanvasImageLoadOutcome(
                warningCode = "unsupported_image_scheme",
            )
        }

        // Supported schemes without a configured resolver give resource_resolver_missing instead
        // of an exception.
        val resolver = imageResolver
            ?: return StaticCanvasImageLoadOutcome(
                warningCode = "resource_resolver_missing",
            )

        val resolved: StaticCanvasImageResolveResult = try {
            resolver.resolve(
                StaticCanvasImageResolveRequest(
                    uri = reference.uri,
                    headers = reference.headers,
                    sourceField = reference.sourceField,
                    nodeId = reference.nodeId,
                    sourcePath = reference.sourcePath,
                    targetWidth = reference.targetWidth,
                    targetHeight = reference.targetHeight,
                ),
            )
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown rather than turned into a warning, so a cancelled coroutine
            // stops instead of recording a failed fetch.
            throw cancelled
        } catch (error: Throwable) {
            // Any other resolver exception becomes resource_fetch_failed.
            return StaticCanvasImageLoadOutcome(
                warningCode = "resource_fetch_failed",
            )
        }

        // Resolved bytes are decoded with the same error mapping as data URLs: resource_too_large
        // for that message, resource_decode_failed for any other failure.
        return try {
            StaticCanvasImageLoadOutcome(
                asset = decodeImageAsset(
                    id = reference.cacheKey,
                    bytes = resolved.bytes,
                    mimeType = resolved.mimeType,
                ),
            )
        } catch (error: Throwable) {
            StaticCanvasImageLoadOutcome(
                warningCode = if (error.message == "resource_too_large") {
                    "resource_too_large"
                } else {
                    "resource_decode_failed"
                },
            )
        }
    }

}
