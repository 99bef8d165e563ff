/*
 * Shared JSON helpers for the canvas model: readers that turn absent or empty values into null, a
 * writer that skips nulls, list parsers that skip entries that are not objects, and string-map
 * conversions, plus dimension parsing and header folding into URLs.
 */
package com.renvinia.staticcanvas

import org.json.JSONArray
import org.json.JSONObject

internal fun JSONObject.getOptionalString(key: String): String? {
    return readOptionalString(key)
}

internal fun JSONObject.getOptionalDouble(key: String): Double? {
    return readOptionalDouble(key)
}

private fun JSONObject.readOptionalString(key: String): String? {
    // An absent key and an empty string both come back as null.
    val value = this.optString(key, "")
    return if (value.isNotEmpty()) value else null
}

private fun JSONObject.readOptionalDouble(key: String): Double? {
    return if (this.has(key) && !this.isNull(key)) {
        // A value that is present but not numeric comes back from optDouble as NaN, not null.
        this.optDouble(key)
    } else {
        null
    }
}

internal fun JSONObject.putIfNotNull(key: String, value: Any?): JSONObject {
    return putIfNotNullValue(key, value)
}

private fun JSONObject.putIfNotNullValue(key: String, value: Any?): JSONObject {
    if (value != null) {
        put(key, value)
    }
    return this
}

/**
 * Returns 0.0 for null, blank, unparsable or non-positive input; otherwise it scales the number,
 * treating a non-positive scale as 1, e.g. "12.5" with scale 2 gives 25.0.
 */
internal fun parseDimension(value: String?, scale: Double): Double {
    if (value == null) return 0.0
    val trimmed = value.trim()
    if (trimmed.isEmpty()) return 0.0
    val parsed = trimmed.toDoubleOrNull() ?: return 0.0
    if (parsed <= 0.0) return 0.0
    val multiplier = if (scale > 0.0) scale else 1.0
    return parsed * multiplier
}

/**
 * 把 headers 按 key 排序后追加到 url 的 fragment；data: URL 或空 headers 原样返回。
 */
internal fun appendHeadersToUrl(url: String, headers: Map<String, String>): String {
    if (url.startsWith("data:")) return url
    if (headers.isEmpty()) return url
    // Sorting the keys makes the same headers always yield the same string, e.g. {b=2, a=1} gives
    // url#a=1&b=2.
    val fragment = headers.keys
        .sorted()
        .joinToString("&") { key ->
            val value = headers[key] ?: ""
            "$key=$value"
        }
    if (fragment.isEmpty()) return url
    return "$url#$fragment"
}

internal fun parseCells(array: JSONArray?): List<StaticCanvasCell> {
    if (array == null) return emptyList()
    val output = ArrayList<StaticCanvasCell>(array.length())
    for (i in 0 until array.length()) {
        val item = array.optJSONObject(i) ?: continue
        output += StaticCanvasCell.fromJson(item)
    }
    return output
}

internal fun parseSpans(array: JSONArray?): List<StaticCanvasSpan>? {
    // Unlike parseCells, this keeps an absent array as null rather than turning it into an empty
    // list.
    if (array == null) return null
    val output = ArrayList<StaticCanvasSpan>(array.length())
    for (i in 0 until array.length()) {
        val item = array.optJSONObject(i) ?: continue
        output += StaticCanvasSpan.fromJson(item)
    }
    return output
}

internal fun JSONObject?.toStringMap(): Map<String, String>? {
    if (this == null) return null
    val map = mutableMapOf<String, String>()
    for (key in this@toStringMap.keys()) {
        // Keys with empty values are dropped, so {"a":""} yields an empty map.
        val value = this@toStringMap.optString(key, "")
        if (value.isNotEmpty()) {
            map[key] = value
        }
    }
    return map
}

internal fun Map<String, String>.toJsonObject(): JSONObject {
    val obj = JSONObject()
    for ((key, value) in this) {
        obj.put(key, value)
    }
    return obj
}
