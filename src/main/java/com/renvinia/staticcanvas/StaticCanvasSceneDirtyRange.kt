package com.renvinia.staticcanvas

/**
 * One dirty node of a scene update: its pre-order index and the OR of its changed field groups.
 */
data class StaticCanvasSceneDirtyRange(
    val index: Int,
    val mask: Int,
)
