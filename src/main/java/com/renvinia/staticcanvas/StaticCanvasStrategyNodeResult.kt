/*
 * Immutable per-node record of a strategy result: tree position as indexes plus a child count,
 * stacking order, layout and visual boxes, translate, scale, pivot and rotation, visibility and
 * hit-test flags, a click string, warnings and ignored field names.
 */
package com.renvinia.staticcanvas

data class StaticCanvasStrategyNodeResult(
    val nodeKey: String,
    val nodeId: String?,
    val sourcePath: String?,
    val type: String,
    val parentIndex: Int,
    val firstChild: Int,
    val childCount: Int,
    val zIndex: Int,
    val order: Int,
    val layoutX: Double,
    val layoutY: Double,
    val layoutW: Double,
    val layoutH: Double,
    val visualX: Double,
    val visualY: Double,
    val visualW: Double,
    val visualH: Double,
    val translateX: Double,
    val translateY: Double,
    val scaleX: Double,
    val scaleY: Double,
    val pivotX: Double,
    val pivotY: Double,
    val rotationDeg: Double,
    val visible: Boolean,
    val hitTestable: Boolean,
    val click: String,
    val warnings: List<StaticCanvasWarning>,
    val ignoredFields: List<String>
)
