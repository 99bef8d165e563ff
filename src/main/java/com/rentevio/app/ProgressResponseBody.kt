/*
 * Wraps a response body so that reads from its source pass through a ForwardingSource that counts
 * bytes and calls the listener. Type and length come straight from the wrapped body.
 */
package com.rentevio.app

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * Reports to listener while the body is read: the running byte count, and done once it ends.
 */
class ProgressResponseBody(
    private val body: ResponseBody,
    private val listener: ProgressListener,
) : ResponseBody() {

    /**
     * It is lazy, so every source() call shares one counting source and its running total.
     */
    private val source: BufferedSource by lazy {
        object : ForwardingSource(body.source()) {
            var total = 0L
            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                if (read != -1L) total += read
                // Called on every read, including the final -1 read where total keeps its last
                // value; contentLength is -1 when the length is unknown.
                listener.onProgress(total, body.contentLength(), read == -1L)
                return read
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = source
}
