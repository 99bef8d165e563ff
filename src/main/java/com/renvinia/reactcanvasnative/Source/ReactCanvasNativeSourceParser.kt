/*
 * Builds a source document from JSON text or a JSONObject; malformed text makes the JSONObject
 * constructor throw JSONException.
 */
package com.renvinia.reactcanvasnative.Source

import org.json.JSONObject

object ReactCanvasNativeSourceParser {
    fun parse(sourceJson: String): ReactCanvasNativeSourceDocument {
        return parseObject(JSONObject(sourceJson))
    }

    fun parseObject(source: JSONObject): ReactCanvasNativeSourceDocument {
        return ReactCanvasNativeSourceDocument(raw = source.toMap())
    }
}
