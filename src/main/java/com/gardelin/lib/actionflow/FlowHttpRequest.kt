/*
 * Describes one HTTP call; all fields except url and method are optional.
 */
package com.gardelin.lib.actionflow

data class FlowHttpRequest(
    val url: String,
    val method: String,
    val queryParams: Map<String, String>?,
    val headers: Map<String, String>?,
    val bodyBytes: ByteArray?,
    val contentType: String?,
    val timeoutMillis: Double?,
)
