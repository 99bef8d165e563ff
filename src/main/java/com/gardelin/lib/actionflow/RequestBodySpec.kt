/*
 * Pairs request body bytes with their content type; either may be null.
 */
package com.gardelin.lib.actionflow

internal data class RequestBodySpec(val bytes: ByteArray?, val contentType: String?)
