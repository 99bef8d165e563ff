/*
 * Reports a scene update's generation, whether it rebuilt, node counts, warnings and timings in
 * milliseconds.
 */
package com.renvinia.staticcanvas

data class StaticCanvasSceneUpdateResult(
    val sceneGeneration: Int,
    val rebuilt: Boolean,
    val changedNodeCount: Int,
    val dirtyNodeCount: Int,
    val warnings: List<StaticCanvasResourceWarning>,
    val sceneUpdateMs: Double,
    val imageResolveMs: Double,
)
