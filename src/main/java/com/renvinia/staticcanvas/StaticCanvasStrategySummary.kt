/*
 * Aggregate counts of nodes, visible, hit-testable, warned and degraded nodes.
 */
package com.renvinia.staticcanvas

data class StaticCanvasStrategySummary(
    val nodeCount: Int,
    val visibleNodeCount: Int,
    val hitTestableNodeCount: Int,
    val warningCount: Int,
    val degradedNodeCount: Int
)
