/*
 * Holds four optional per-corner values as raw strings and converts them to and from JSON, leaving
 * out any key whose value is null.
 */
package com.renvinia.staticcanvas

import org.json.JSONObject

data class StaticCanvasCornerRadius(
    val leftT: String?,
    val leftB: String?,
    val rightT: String?,
    val rightB: String?

) {
    fun toJson(): JSONObject {
        // putIfNotNull returns the same object, so these reassignments chain onto one instance,
        // and a null corner adds no key.
        var json = JSONObject()
        json = json.putIfNotNull("leftT", leftT)
        json = json.putIfNotNull("leftB", leftB)
        json = json.putIfNotNull("rightT", rightT)
        json = json.putIfNotNull("rightB", rightB)
        return json
    }

    companion object {
        fun fromJson(json: JSONObject): StaticCanvasCornerRadius {
            return StaticCanvasCornerRadius(
                leftT = json.getOptionalString("leftT"),
                leftB = json.getOptionalString("leftB"),
                rightT = json.getOptionalString("rightT"),
                rightB = json.getOptionalString("rightB"),
            )
        }
    }
}
