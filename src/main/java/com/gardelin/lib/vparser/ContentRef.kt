/*
 * Parsed content reference with a kind, a value and optional params; parsing a literal is
 * delegated to ContentRefResolver.
 */
package com.gardelin.lib.vparser

data class ContentRef(
    val kind: String,
    val value: String,
    val params: Map<String, String> = emptyMap()
) {
    companion object {
        fun parse(rawLiteral: String): ContentRef? {
            return ContentRefResolver.parseLiteral(rawLiteral)
        }
    }
}
