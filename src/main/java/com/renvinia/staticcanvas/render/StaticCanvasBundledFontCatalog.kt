package com.renvinia.staticcanvas.render

/**
 * Private to this file; nothing outside it can build or read a catalog.
 */
private data class StaticCanvasBundledFontCatalog(
    val kind: String,
    val schemaVersion: Int,
    val fonts: List<Any?>
)
