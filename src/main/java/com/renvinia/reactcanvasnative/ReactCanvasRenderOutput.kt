package com.renvinia.reactcanvasnative

/** Output bitmap size in pixels for one render. */
data class ReactCanvasRenderOutput(
    val width: Int,
    val height: Int,
)
