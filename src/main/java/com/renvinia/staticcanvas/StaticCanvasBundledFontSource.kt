/*
 * Pairs a token with a font file name and a face index.
 */
package com.renvinia.staticcanvas

public data class StaticCanvasBundledFontSource(
    public val token: String,
    public val fileName: String,
    public val faceIndex: Int,
)
