/*
 * Holds the scene's size, optional corner, dark flag and optional pixel ratio hint, converted to
 * and from JSON.
 */
package com.renvinia.staticcanvas

import org.json.JSONObject

data class StaticCanvasDocumentScene(
    val width: Double,
    val height: Double,
    val corner: Double?,
    val dark: Boolean,
    val pixelRatioHint: Double?,
) {
    fun toJson(): JSONObject {
        return JSONObject()
            .put("width", width)
            .put("height", height)
            .putIfNotNull("corner", corner)
            .put("dark", dark)
            .putIfNotNull("pixelRatioHint", pixelRatioHint)
    }

    companion object {
        fun fromJson(json: JSONObject): StaticCanvasDocumentScene {
            return StaticCanvasDocumentScene(
                width = json.optDouble("width", 0.0),
                height = json.optDouble("height", 0.0),
                corner = json.getOptionalDouble("corner"),
                dark = json.optBoolean("dark", false),
                pixelRatioHint = json.getOptionalDouble("pixelRatioHint"),
            )
        }
    }
}
