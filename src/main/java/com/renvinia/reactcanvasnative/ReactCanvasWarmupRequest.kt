/*
 * A warmup entry names either a built StaticCanvasDocument or a source document with build
 * options, each paired with the output to prepare.
 */
package com.renvinia.reactcanvasnative

import com.renvinia.reactcanvasnative.Source.ReactCanvasNativeSourceDocument
import com.renvinia.staticcanvas.StaticCanvasDocument

/** Scene warmup request shape. */
sealed interface ReactCanvasWarmupRequest {
    data class Document(
        val document: StaticCanvasDocument,
        val output: ReactCanvasRenderOutput,
    ) : ReactCanvasWarmupRequest

    data class Source(
        val source: ReactCanvasNativeSourceDocument,
        val output: ReactCanvasRenderOutput,
        val buildOptions: ReactCanvasBuildOptions,
    ) : ReactCanvasWarmupRequest
}
