package com.renvinia.staticcanvas

/**
 * Mutable per-scene state: generation starts at 1 and scale at 0.0. Setters store values unchecked
 * and unsynchronized.
 */
class StaticCanvasSceneHandle(
    val id: String,
    private var document: StaticCanvasDocument,
    private var generation: Int = 1,
    private var dirtyNodeCount: Int = 0,
    private var lastUpdateTime: Long = 0L,
    private var resourceWarnings: List<StaticCanvasResourceWarning> = emptyList(),
    private var scale: Double = 0.0,
    private var rebuilt: Boolean = false,
) {
    /**
     * Swaps only the document; generation, counts and warnings must be updated separately by the
     * caller.
     */
    fun setDocument(nextDocument: StaticCanvasDocument) {
        document = nextDocument
    }

    fun getDocument(): StaticCanvasDocument = document

    fun getGeneration(): Int = generation

    fun setGeneration(value: Int) {
        generation = value
    }

    fun getDirtyNodeCount(): Int = dirtyNodeCount

    fun setDirtyNodeCount(value: Int) {
        dirtyNodeCount = value
    }

    fun getLastUpdateTime(): Long = lastUpdateTime

    fun setLastUpdateTime(value: Long) {
        lastUpdateTime = value
    }

    fun getResourceWarnings(): List<StaticCanvasResourceWarning> = resourceWarnings

    fun setResourceWarnings(value: List<StaticCanvasResourceWarning>) {
        resourceWarnings = value
    }

    fun getScale(): Double = scale

    fun setScale(value: Double) {
        scale = value
    }

    fun getRebuilt(): Boolean = rebuilt

    fun setRebuilt(value: Boolean) {
        rebuilt = value
    }
}
