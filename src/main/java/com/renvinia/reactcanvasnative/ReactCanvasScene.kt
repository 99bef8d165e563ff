package com.renvinia.reactcanvasnative

import com.renvinia.reactcanvasnative.Bridge.StaticCanvasBridge
import com.renvinia.staticcanvas.StaticCanvasSceneHandle

/** Prepared scene backed by a native scene handle. */
class ReactCanvasScene internal constructor(
    private val runtime: ReactCanvasRuntime,
    val handle: StaticCanvasSceneHandle,
) {
    private var destroyed: Boolean = false

    /** Releases the native scene. Repeated calls are harmless. */
    suspend fun destroy() {
        if (destroyed) {
            return
        }
        // Set before the suspending calls, so a repeated destroy during them returns early instead
        // of destroying twice.
        destroyed = true
        StaticCanvasBridge.destroyScene(handle)
        runtime.removeScene(this)
    }
}
