/*
 * Reports bytes read so far, the total length, and whether reading has finished.
 */
package com.rentevio.app

interface ProgressListener {
    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)
}
