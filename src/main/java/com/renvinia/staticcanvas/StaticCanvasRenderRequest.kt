/*
 * Pairs a document with the output width and height to render it at.
 */
package com.renvinia.staticcanvas

data class StaticCanvasRenderRequest(
    val document: StaticCanvasDocument,
    val outputWidth: Int,
    val outputHeight: Int,
)
