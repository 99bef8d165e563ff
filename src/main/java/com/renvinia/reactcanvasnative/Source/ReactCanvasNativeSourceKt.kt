/*
 * Turns org.json trees and arbitrary maps into plain Kotlin values, recursing through nested maps
 * and lists. JSONObject becomes an insertion-ordered LinkedHashMap with string keys, JSONArray
 * becomes a List and JSONObject.NULL becomes null. toSourceMap and toSourceItems add labelled
 * errors when a value has the wrong shape.
 */
package com.renvinia.reactcanvasnative.Source

import org.json.JSONArray
import org.json.JSONObject

internal fun JSONObject.toMap(): Map<String, Any?> = jsonObjectToMap(this)

internal fun Any?.toSourceMap(label: String): Map<String, Any?> {
    return when (this) {
        is Map<*, *> -> normalizeMap()
        is JSONObject -> jsonObjectToMap(this)
        else -> error("$label must be an object.")
    }
}

internal fun Any?.toSourceItems(label: String): List<ReactCanvasNativeSourceItem> {
    val list = this as? List<*> ?: error("$label must be an array.")
    return list.mapIndexed { index, item ->
        ReactCanvasNativeSourceItem(
            raw = item.toSourceMap("$label[$index]"),
            sourcePath = "cells[$index]",
        )
    }
}

private fun jsonArrayToList(array: JSONArray): List<Any?> {
    return buildList(array.length()) {
        for (index in 0 until array.length()) {
            add(normalizeValue(array.opt(index)))
        }
    }
}

private fun jsonObjectToMap(obj: JSONObject): Map<String, Any?> {
    val values = LinkedHashMap<String, Any?>()
    val keys = obj.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        values[key] = normalizeValue(obj.opt(key))
    }
    return values
}

// Converts org.json values (recursively) into plain Kotlin maps and lists.
private fun normalizeValue(value: Any?): Any? {
    return when (value) {
        JSONObject.NULL -> null
        is JSONObject -> jsonObjectToMap(value)
        is JSONArray -> jsonArrayToList(value)
        is Map<*, *> -> value.normalizeMap()
        is List<*> -> value.map(::normalizeValue)
        else -> value
    }
}

/**
 * Keys go through toString, so a null key becomes "null", and keys with equal strings collide,
 * with the later entry winning.
 */
internal fun Map<*, *>.normalizeMap(): Map<String, Any?> {
    val values = LinkedHashMap<String, Any?>()
    for ((key, value) in this) {
        values[key.toString()] = normalizeValue(value)
    }
    return values
}
