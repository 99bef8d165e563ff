/*
 * Text helpers for HTTP handling: decoding response bytes with a UTF-8 fallback, and
 * percent-encoding URLs that contain characters that must be escaped.
 */
@file:JvmName("FlowNetContextKt")

package com.gardelin.lib.actionflow

import java.nio.charset.Charset

internal fun decodeBytes(bytes: ByteArray, charsetName: String?): String {
    // Charset.forName throws on an unknown or unsupported name, and runCatching turns that into
    // UTF-8, as it does for a null or blank name.
    val charset = runCatching {
        if (charsetName.isNullOrBlank()) Charsets.UTF_8 else Charset.forName(charsetName)
    }.getOrDefault(Charsets.UTF_8)
    return String(bytes, charset)
}

/**
 * True for control characters and space (code 32 or less), anything above 126, and any character
 * listed in chars.
 */
internal fun needsEncoding(chars: String, code: Int): Boolean = code <= 32 || code > 126 || chars.indexOf(code.toChar()) >= 0

// Percent-encodes the UTF-8 bytes of the URL, but only if it contains a character that may not appear unescaped.
internal fun encodeUrl(raw: String): String {
    var index = 0
    while (index < raw.length) {
        // The scan stops at the first offending character, then encodes the whole string from its
        // UTF-8 bytes.
        if (needsEncoding("\"<>\\^`{|}", raw[index].code)) {
            val output = StringBuilder(raw.length + 16)
            // Each byte is checked on its own, so a space becomes %20 and é (bytes C3 A9) becomes
            // %C3%A9, while '%' is copied unchanged.
            raw.toByteArray(Charsets.UTF_8).forEach { byte ->
                val value = byte.toInt() and 0xFF
                if (needsEncoding("\"<>\\^`{|}", value)) {
                    output.append('%')
                    output.append("0123456789ABCDEF"[value ushr 4])
                    output.append("0123456789ABCDEF"[value and 0x0F])
                } else output.append(value.toChar())
            }
            return output.toString()
        }
        index++
    }
    return raw
}
