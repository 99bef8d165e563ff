package com.renvinia.staticcanvas

/**
 * Output size in whole pixels for rendering an existing scene handle.
 */
data class StaticCanvasRenderSceneOptions(
    val width: Int,
    val height: Int,
)
