package com.renvinia.staticcanvas.render

import com.renvinia.staticcanvas.StaticCanvasBundledFontSource

/**
 * The parsed bundled font catalog asset; kind and schemaVersion are checked by the renderer.
 */
internal data class StaticCanvasBundledFontCatalog(
    val kind: String,
    val schemaVersion: Int,
    val fonts: List<StaticCanvasBundledFontSource>
)
