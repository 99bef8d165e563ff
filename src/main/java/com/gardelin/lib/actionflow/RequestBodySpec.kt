package com.gardelin.lib.actionflow

/**
 * Body bytes paired with their content type. Either value may be null.
 */
private data class RequestBodySpec(val bodyBytes: ByteArray?, val contentType: String?)
