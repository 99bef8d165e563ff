/*
 * Holds a canvas request of version, scene and cells, read from and written to JSON. fromJson
 * fills gaps with defaults and checks nothing, and validate then rejects a version or scene size
 * that is not positive. validate and collectCellNodes label each cell by its sourcePath, or by its
 * index as text, e.g. "2" for the third cell.
 */
package com.renvinia.staticcanvas

import org.json.JSONArray
import org.json.JSONObject

data class StaticCanvasDocument(
    val version: Int,
    val scene: StaticCanvasDocumentScene,
    val cells: List<StaticCanvasCell>,
) {
    fun validate() {
        if (version <= 0) {
            throw IllegalArgumentException("StaticCanvas invalid request: document.version must be positive.")
        }

        // The negated comparisons make a NaN width or height fail too, since NaN > 0.0 is false.
        if (!(scene.width > 0.0) || !(scene.height > 0.0)) {
            throw IllegalArgumentException("StaticCanvas invalid request: document.scene width/height must be positive.")
        }

        cells.forEachIndexed { index, cell ->
            val path = cell.sourcePath ?: index.toString()
            cell.validatePath(path)
        }
    }

    fun toJsonString(): String {
        val json = JSONObject()
            .put("version", version)
            .put("scene", scene.toJson())

        val cellsJson = JSONArray()
        cells.forEach { cellsJson.put(it.toJson()) }
        json.put("cells", cellsJson)
        return json.toString()
    }

    fun collectCellNodes(): List<StaticCanvasDocumentImageReference> {
        val results = mutableListOf<StaticCanvasDocumentImageReference>()
        // A scene without a pixelRatioHint is treated as ratio 1.0.
        val hint = scene.pixelRatioHint ?: 1.0
        cells.forEachIndexed { index, cell ->
            val path = cell.sourcePath ?: index.toString()
            cell.collectImageReferences(path, hint, results)
        }
        return results
    }

    companion object {
        fun fromJson(documentJSON: String): StaticCanvasDocument {
            val payload = JSONObject(documentJSON)
            val sceneJson = payload.optJSONObject("scene") ?: JSONObject()
            return StaticCanvasDocument(
                version = payload.optInt("version", 0),
                scene = StaticCanvasDocumentScene.fromJson(sceneJson),
                cells = parseCells(payload.optJSONArray("cells")),
            )
        }
    }
}
