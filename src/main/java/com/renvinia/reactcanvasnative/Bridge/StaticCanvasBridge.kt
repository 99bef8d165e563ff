/*
 * Wraps StaticCanvasSdk in one shared object so the React Native side can render and manage scenes
 * without holding SDK state itself. createScene, updateScene and patchScene each run
 * ensureInitialized before calling the SDK, so they can be called without a separate setup step.
 * render, renderDocument, destroyScene and shutdown call the SDK directly and do not initialize it
 * first. A handle returned by createScene is the value later passed to updateScene, patchScene and
 * destroyScene.
 */
package com.renvinia.reactcanvasnative.Bridge

import android.content.Context
import com.renvinia.staticcanvas.StaticCanvasDocument
import com.renvinia.staticcanvas.StaticCanvasInitializeOptions
import com.renvinia.staticcanvas.StaticCanvasPatch
import com.renvinia.staticcanvas.StaticCanvasRenderRequest
import com.renvinia.staticcanvas.StaticCanvasRenderResult
import com.renvinia.staticcanvas.StaticCanvasSceneHandle
import com.renvinia.staticcanvas.StaticCanvasSdk
import com.renvinia.staticcanvas.StaticCanvasUpdateResult

/**
 * StaticCanvas bridge for RN runtime.
 *
 * Owns SDK initialization and dispatches render calls to the engine.
 */
object StaticCanvasBridge {
    /**
     * Initialization happens at most once per ready state: once the SDK is ready, the options
     * passed on later calls are not applied.
     */
    suspend fun ensureInitialized(
        context: Context,
        options: StaticCanvasInitializeOptions,
    ) {
        if (!StaticCanvasSdk.isReady()) {
            // Passes the application context instead of the caller's context, so the SDK does not
            // keep a reference to a shorter-lived context such as an Activity.
            StaticCanvasSdk.initialize(context.applicationContext, options)
        }
    }

    suspend fun render(request: StaticCanvasRenderRequest): StaticCanvasRenderResult {
        return StaticCanvasSdk.render(request)
    }

    /**
     * Wraps a document and its output pixel size in a render request; like render, it does not
     * initialize the SDK first.
     */
    suspend fun renderDocument(
        document: StaticCanvasDocument,
        width: Int,
        height: Int,
    ): StaticCanvasRenderResult {
        return render(
            StaticCanvasRenderRequest(
                document = document,
                outputWidth = width,
                outputHeight = height,
            ),
        )
    }

    /**
     * The default options take effect only if this call is the one that initializes the SDK.
     */
    suspend fun createScene(
        context: Context,
        document: StaticCanvasDocument,
        options: StaticCanvasInitializeOptions = StaticCanvasInitializeOptions(),
    ): StaticCanvasSceneHandle {
        ensureInitialized(context, options)
        return StaticCanvasSdk.loadDocument(document)
    }

    suspend fun updateScene(
        context: Context,
        handle: StaticCanvasSceneHandle,
        document: StaticCanvasDocument,
        options: StaticCanvasInitializeOptions,
    ): StaticCanvasUpdateResult {
        ensureInitialized(context, options)
        return StaticCanvasSdk.updateScene(handle, document)
    }

    suspend fun patchScene(
        context: Context,
        handle: StaticCanvasSceneHandle,
        patches: List<StaticCanvasPatch>,
        options: StaticCanvasInitializeOptions,
    ): StaticCanvasUpdateResult {
        ensureInitialized(context, options)
        return StaticCanvasSdk.applyPatches(handle, patches)
    }

    /**
     * Does not initialize the SDK, so it assumes the handle came from an earlier createScene.
     */
    suspend fun destroyScene(handle: StaticCanvasSceneHandle) {
        StaticCanvasSdk.disposeScene(handle)
    }

    suspend fun shutdown() {
        StaticCanvasSdk.shutdown()
    }
}
