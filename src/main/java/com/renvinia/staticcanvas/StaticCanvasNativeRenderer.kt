/*
 * Closeable handle whose close call is forwarded to its internal implementation.
 */
package com.renvinia.staticcanvas

import com.renvinia.staticcanvas.render.StaticCanvasNativeRendererImpl
import java.io.Closeable

class StaticCanvasNativeRenderer : Closeable {
    /**
     * This must be assigned before close runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var impl: StaticCanvasNativeRendererImpl

    override fun close() {
        impl.close()
    }
}
