/*
 * Argument error carrying a string code alongside its message and optional cause.
 */
package com.gardelin.lib.vparser

internal class ContentRefException(
    val code: String,
    message: String,
    cause: Throwable? = null
) : IllegalArgumentException(message, cause)
