/*
 * Names a provider together with optional query parameters and headers, both string-to-string maps
 * that may be null.
 */
package com.gardelin.datasource.model

data class ProviderItem(
        val provider: String,
        val queryParams: Map<String, String>?,
        val header: Map<String, String>?

) {
    override fun toString(): String {
        return "ProviderItem(provider=$provider, queryParams=$queryParams, header=$header)"
    }
}
