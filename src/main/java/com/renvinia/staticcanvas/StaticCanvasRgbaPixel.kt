/*
 * Holds one mutable RGBA colour; the channels are plain Ints with no range enforced.
 */
package com.renvinia.staticcanvas

data class StaticCanvasRgbaPixel(
    var r: Int,
    var g: Int,
    var b: Int,
    var a: Int,
)
