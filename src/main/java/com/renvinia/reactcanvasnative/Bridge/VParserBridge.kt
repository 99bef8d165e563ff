package com.renvinia.reactcanvasnative.Bridge

import com.gardelin.lib.vparser.VParser
import java.io.File

/**
 * VParser bridge for RN DSL.
 *
 * Owns template expansion and delegates strings to VParser, recursing into maps and lists.
 */
object VParserBridge {
    /**
     * Only strings are expanded; numbers, booleans, null and other values pass through unchanged.
     */
    fun expandValue(value: Any?, data: Map<String, Any?>, file: File?): Any? {
        return when (value) {
            is String -> VParser.parseObj(value, data, file)
            is Map<*, *> -> {
                // Keys become strings via toString, and LinkedHashMap keeps the source key order.
                val out = LinkedHashMap<String, Any?>()
                value.forEach { (key, item) ->
                    out[key.toString()] = expandValue(item, data, file)
                }
                out
            }
            is List<*> -> {
                value.map { item -> expandValue(item, data, file) }
            }
            else -> value
        }
    }
}
