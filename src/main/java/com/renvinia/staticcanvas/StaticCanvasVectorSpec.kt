/*
 * Holds vector drawing settings as six optional strings and converts them to and from a JSON
 * object with the same keys, so fromJson reads back the fields that toJson writes.
 */
package com.renvinia.staticcanvas

import org.json.JSONObject

data class StaticCanvasVectorSpec(
    val pathData: String?,
    val viewBox: String?,
    val scaleType: String?,
    val fillRule: String?,
    val type: String?,
    val paint: String?
) {
    /**
     * pathData is stored under the key "d", and each other field uses its own name as its key.
     */
    fun toJson(): JSONObject {
        return JSONObject()
            .putIfNotNull("d", pathData)
            .putIfNotNull("viewBox", viewBox)
            .putIfNotNull("scaleType", scaleType)
            .putIfNotNull("fillRule", fillRule)
            .putIfNotNull("type", type)
            .putIfNotNull("paint", paint)
    }

    companion object {
        fun fromJson(json: JSONObject): StaticCanvasVectorSpec {
            return StaticCanvasVectorSpec(
                pathData = json.getOptionalString("d"),
                viewBox = json.getOptionalString("viewBox"),
                scaleType = json.getOptionalString("scaleType"),
                fillRule = json.getOptionalString("fillRule"),
                type = json.getOptionalString("type"),
                paint = json.getOptionalString("paint")
            )
        }
    }
}
