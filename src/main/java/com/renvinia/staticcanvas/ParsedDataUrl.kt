/*
 * Holds a data URL's optional MIME type and its decoded payload bytes.
 */
package com.renvinia.staticcanvas

data class ParsedDataUrl(val mimeType: String?, val bytes: ByteArray)
