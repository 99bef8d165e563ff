/*
 * Resolves operation props against a scope. String values are treated as expressions and parsed by
 * VParser.parseObj. Other values are returned unchanged. The string and boolean helpers then
 * coerce what lookup yields.
 */
package com.gardelin.lib.operation

import com.gardelin.lib.vparser.VParser
import com.gardelin.lib.vparser.util.TextUtils
import java.util.Locale

object ParamsUtil {

    fun lookup(props: Map<String, Any?>?, scope: Map<String, Any?>?, key: String?): Any? {
        // A null props map or key yields null, so each caller's fallback applies.
        if (props == null || key == null) return null
        val raw = props[key]
        if (raw is String) {
            return VParser.parseObj(raw.toString(), scope)
        }
        return raw
    }

    fun lookupString(props: Map<String, Any?>?, scope: Map<String, Any?>?, key: String?): String {
        return lookupStringOr(props, scope, key, "")
    }

    fun lookupStringOr(props: Map<String, Any?>?, scope: Map<String, Any?>?, key: String?, default: String): String {
        // Text is kept unless it is empty and a default exists. Numbers and chars use toString,
        // and booleans become "1" or "0". Anything else, null included, returns the default, or
        // throws IllegalArgumentException when the default is empty.
        when (val value = lookup(props, scope, key)) {
            is CharSequence -> return value.toString().let { valueStr ->
                if (!TextUtils.isEmpty(valueStr) || TextUtils.isEmpty(default)) valueStr else default
            }

            is Number, is Char -> return value.toString()
            is Boolean -> return if (value) "1" else "0"
            else -> {
                return if (!TextUtils.isEmpty(default)) default else throw IllegalArgumentException("类型异常")
            }
        }
    }

    fun lookupBoolean(props: Map<String, Any?>?, scope: Map<String, Any?>?, key: String?): Boolean {
        when (val value = lookup(props, scope, key)) {
            is Boolean -> return value
            is String -> {
                // Truthy words are matched after trimming and lowercasing, so " Yes " is true. Any
                // other text is false.
                val text = value.trim { it <= ' ' }.lowercase(Locale.getDefault())
                if (text == "1" || text == "true" || text == "yes" || text == "on" || text == "y") {
                    return true
                }
            }

            is Number -> {
                // toInt truncates, so 1.7 counts as true and 2 counts as false.
                if (value.toInt() == 1) {
                    return true
                }
            }
        }
        return false
    }
}
