/*
 * Mutable holder of an optional node key, node id and source path, all null by default.
 */
package com.renvinia.staticcanvas

data class StaticCanvasNodeTarget(
    var nodeKey: String? = null,
    var nodeId: String? = null,
    var sourcePath: String? = null,
)
