/*
 * Holds an HTTP response's status, raw body, optional encoding name and headers.
 */
package com.gardelin.lib.actionflow

data class FlowHttpResponse(
    val statusCode: Int,
    val bodyBytes: ByteArray,
    val textEncodingName: String?,
    val headers: Map<String, Any>,
)
