/*
 * Pairs one summary of counts with the list of node records it describes.
 */
package com.renvinia.staticcanvas

data class StaticCanvasStrategyResult(
    val summary: StaticCanvasStrategySummary,
    val nodes: List<StaticCanvasStrategyNodeResult>
) {
    companion object {
        /**
         * Builds an empty result with no nodes and every count zero except warningCount; for
         * example, createWithWarnings(3) gives nodeCount 0 and warningCount 3.
         */
        fun createWithWarnings(warningCount: Int): StaticCanvasStrategyResult {
            return StaticCanvasStrategyResult(
                summary = StaticCanvasStrategySummary(
                    nodeCount = 0,
                    visibleNodeCount = 0,
                    hitTestableNodeCount = 0,
                    warningCount = warningCount,
                    degradedNodeCount = 0
                ),
                nodes = emptyList()
            )
        }
    }
}
