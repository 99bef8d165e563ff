/*
 * Exposes the SDK's public suspend API as a stateless facade; every function forwards its
 * arguments unchanged to StaticCanvasSdkService, so any call-order rules or scene state live there
 * rather than in this object.
 */
package com.renvinia.staticcanvas

import android.content.Context
import com.renvinia.staticcanvas.service.StaticCanvasSdkService

object StaticCanvasSdk {
    /**
     * Readiness is read from the service on each call and never cached here.
     */
    fun isReady(): Boolean = StaticCanvasSdkService.isInitialized()

    suspend fun initialize(context: Context, options: StaticCanvasInitializeOptions) =
        StaticCanvasSdkService.initialize(context, options)

    suspend fun loadDocument(document: StaticCanvasDocument): StaticCanvasSceneHandle =
        StaticCanvasSdkService.createScene(document)

    /**
     * Sends a whole replacement document, while applyPatches sends a list of
     * StaticCanvasScenePatch edits; both return the same result type.
     */
    suspend fun updateScene(handle: StaticCanvasSceneHandle, document: StaticCanvasDocument): StaticCanvasSceneUpdateResult =
        StaticCanvasSdkService.updateSceneDocument(handle, document)

    suspend fun applyPatches(handle: StaticCanvasSceneHandle, patches: List<StaticCanvasScenePatch>): StaticCanvasSceneUpdateResult =
        StaticCanvasSdkService.updateScene(handle, patches)

    suspend fun disposeScene(handle: StaticCanvasSceneHandle) =
        StaticCanvasSdkService.destroyScene(handle)

    suspend fun render(request: StaticCanvasRenderRequest): StaticCanvasRenderResult =
        StaticCanvasSdkService.render(request)

    suspend fun shutdown() =
        StaticCanvasSdkService.shutdown()
}
