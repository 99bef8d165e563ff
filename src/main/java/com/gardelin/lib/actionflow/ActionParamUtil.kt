package com.gardelin.lib.actionflow

import com.google.gson.Gson

/**
 * 参数工具。
 */
internal object ActionParamUtil {
    private val gson: Gson = Gson()

    /**
     * 将参数转换为布尔值。
     */
    fun toBoolean(value: Any?): Boolean? =
        when (value) {
            null -> null
            is Boolean -> value
            is Number -> value.toDouble().takeIf { it.isFinite() }?.let { it != 0.0 }
            else -> toNonBlankString(value)
                ?.lowercase()
                ?.let { normalized ->
                    when (normalized) {
                        "1", "true", "y", "yes", "on" -> true
                        "0", "false", "n", "no", "off" -> false
                        else -> normalized.replace(",", "").toDoubleOrNull()?.let { it != 0.0 }
                    }
                }
        }

    /**
     * 将参数转换为数字。
     */
    fun toDouble(value: Any?): Double? =
        when (value) {
            null -> null
            is Boolean -> if (value) 1.0 else 0.0
            is Number -> value.toDouble().takeIf { it.isFinite() }
            is String -> toNonBlankString(value)
                ?.replace(",", "")
                ?.toDoubleOrNull()
                ?.takeIf { it.isFinite() }
            else -> null
        }

    fun toInt(value: Any?): Int? {
        val number = toDouble(value) ?: return null
        // Out-of-range values give null; in-range ones truncate toward zero, so 2.9 becomes 2 and
        // -2.9 becomes -2.
        if (number < Int.MIN_VALUE || number > Int.MAX_VALUE) return null
        return number.toInt()
    }

    /**
     * 将参数转换为正数或非负数。
     */
    fun toPositiveDouble(value: Any?, allowZero: Boolean = false): Double? {
        val number = toDouble(value) ?: return null
        return number.takeIf { if (allowZero) it >= 0.0 else it > 0.0 }
    }

    /**
     * 将参数转换为文本。
     */
    fun toText(value: Any?): String? =
        when (value) {
            // Plain objects go through Gson; if that throws or yields blank, "null" or "{}",
            // toString is used instead.
            null -> null
            is String -> value
            is Number, is Boolean -> value.toString()
            is Map<*, *>, is Collection<*>, is Array<*> -> gson.toJson(value)
            else -> runCatching { gson.toJson(value) }
                .getOrNull()
                ?.takeIf { it.isNotBlank() && it != "null" && it != "{}" }
                ?: value.toString()
        }

    /**
     * 将参数转换为非空白文本。
     */
    fun toNonBlankString(value: Any?): String? =
        toText(value)?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * 是否为真值。
     */
    fun isTruthy(value: Any?): Boolean =
        toBoolean(value) ?: false

    /**
     * 将毫秒参数转换为秒。
     */
    fun toSeconds(value: Any?, defaultValue: Double? = null, allowZero: Boolean = false): Double? {
        // A missing or non-positive value falls back to defaultValue, so toSeconds(-5, 2000.0)
        // gives 2.0.
        val number = toPositiveDouble(value, allowZero) ?: defaultValue ?: return null
        if (!number.isFinite()) return null
        // The default skips toPositiveDouble, so it is range-checked here: toSeconds(null, 0.0)
        // gives null, while "1,500" gives 1.5.
        return if (if (allowZero) number >= 0.0 else number > 0.0) number / 1000.0 else null
    }

    private const val LONG_MAX_DOUBLE: Double = Long.MAX_VALUE.toDouble()
}
