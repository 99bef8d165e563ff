/*
 * Describes the edits a caller can request on a scene tree; because the interface is sealed, a
 * when over these six cases can be exhaustive.
 */
package com.renvinia.staticcanvas

sealed interface StaticCanvasScenePatch {
    data class ReplaceNode(
        val target: StaticCanvasNodeTarget,
        val node: StaticCanvasCell,
    ) : StaticCanvasScenePatch

    /**
     * The field name and value travel as plain strings, with no type checking here.
     */
    data class SetField(
        val target: StaticCanvasNodeTarget,
        val field: String,
        val value: String,
    ) : StaticCanvasScenePatch

    data class UnsetField(
        val target: StaticCanvasNodeTarget,
        val field: String,
    ) : StaticCanvasScenePatch

    /**
     * Index is an unchecked Int giving the insertion position under parent.
     */
    data class InsertNode(
        val parent: StaticCanvasNodeTarget,
        val index: Int,
        val node: StaticCanvasCell,
    ) : StaticCanvasScenePatch

    data class MoveNode(
        val target: StaticCanvasNodeTarget,
        val parent: StaticCanvasNodeTarget,
        val index: Int,
    ) : StaticCanvasScenePatch

    data class RemoveNode(
        val target: StaticCanvasNodeTarget,
    ) : StaticCanvasScenePatch
}
