/*
 * Carries resolved image bytes and an optional MIME type; data-class equality compares the array
 * by reference.
 */
package com.renvinia.staticcanvas

data class StaticCanvasImageResolveResult(
    val bytes: ByteArray,
    val mimeType: String? = null,
)
