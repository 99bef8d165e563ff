package com.renvinia.staticcanvas

/**
 * Mutable per-scene state: generation starts at 1 and scale at 0.0. Values are stored unchecked
 * and unsynchronized.
 */
class StaticCanvasSceneHandle(
    val id: String,
    var document: StaticCanvasDocument,
    var generation: Int = 1,
    var dirtyNodeCount: Int = 0,
    var lastUpdateTime: Long = 0L,
    var resourceWarnings: List<StaticCanvasResourceWarning> = emptyList(),
    var scale: Double = 0.0,
    var isRebuilt: Boolean = false,
)
