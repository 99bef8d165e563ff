/*
 * Holds an image's pixel bytes with its id, width, height and stride.
 */
package com.renvinia.staticcanvas

data class StaticCanvasImageAsset(
    val id: String,
    val width: Int,
    val height: Int,
    val stride: Int,
    val pixels: ByteArray,
)
