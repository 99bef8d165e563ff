/*
 * Hook rasterizing SVG bytes at a given width and height; may return null.
 */
package com.renvinia.reactcanvasnative

/** SVG rasterizer hook. */
fun interface ReactCanvasSVGRasterizer {
    fun rasterize(svg: ByteArray, width: Int, height: Int): ByteArray?
}
