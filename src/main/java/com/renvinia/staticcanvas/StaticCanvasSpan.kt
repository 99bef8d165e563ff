/*
 * Models one styled run of text and converts it to and from an org.json JSONObject; style
 * attributes stay optional strings that are passed through unparsed.
 */
package com.renvinia.staticcanvas

import org.json.JSONObject

data class StaticCanvasSpan(
    val text: String,
    val color: String?,
    val textColor: String?,
    val bgColor: String?,
    val fontSize: String?,
    val typeface: String?,
    val baselineOffset: String?,
) {
    /**
     * The text key is always written; each style key goes through putIfNotNull, so null attributes
     * are meant to be left out.
     */
    fun toJson(): JSONObject =
        JSONObject()
            .put("text", text)
            .putIfNotNull("color", color)
            .putIfNotNull("textColor", textColor)
            .putIfNotNull("bgColor", bgColor)
            .putIfNotNull("fontSize", fontSize)
            .putIfNotNull("typeface", typeface)
            .putIfNotNull("baselineOffset", baselineOffset)

    companion object {
        // A missing text key falls back to an empty string, and style attributes are read through
        // getOptionalString.
        fun fromJson(json: JSONObject): StaticCanvasSpan =
            StaticCanvasSpan(
                text = json.optString("text", ""),
                color = json.getOptionalString("color"),
                textColor = json.getOptionalString("textColor"),
                bgColor = json.getOptionalString("bgColor"),
                fontSize = json.getOptionalString("fontSize"),
                typeface = json.getOptionalString("typeface"),
                baselineOffset = json.getOptionalString("baselineOffset"),
            )
    }
}
