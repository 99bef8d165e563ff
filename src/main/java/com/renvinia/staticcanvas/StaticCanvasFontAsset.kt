/*
 * Holds a font's raw bytes with its token and face index.
 */
package com.renvinia.staticcanvas

public data class StaticCanvasFontAsset(
    public val token: String,
    public val bytes: ByteArray,
    public val faceIndex: Int,
)
