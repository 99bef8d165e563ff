/*
 * Turns the images chosen in the picker into the reply for the suspended imageSelect bridge call.
 * For each LocalMedia it copies the metadata into a map. It then reads the bytes from the first
 * usable candidate path and, when compression is on, scales the image down and re-encodes it as
 * JPEG. Finally it stores the bytes as Base64 under "data". onResult and onCancel each resume the
 * same continuation, and resuming a Kotlin continuation twice throws, so only one of them may run
 * per instance.
 */
package com.rentevio.app.web

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.io.File
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.math.max

/**
 * continuation belongs to imageSelect's suspendCoroutine. jpgQuality is already scaled to 10–100
 * by that action.
 */
class ImageSelectCallback(
    private val continuation: Continuation<Any?>,
    private val jsBridge: JsBridge,
    private val shouldCompress: Boolean,
    private val jpgQuality: Int
) : OnResultCallbackListener<LocalMedia> {

    /**
     * Builds one map per selected item, in the picker's order, and resumes with {"images": [...]}
     * only after every item is processed.
     */
    override fun onResult(result: ArrayList<LocalMedia>) {
        val bundleArray = ArrayList<HashMap<String, Any?>>()
        for (media in result) {
            Log.d("JsBridge", "onResult: $media")
            val map = HashMap<String, Any?>()
            // These values describe the picked item as reported. The compression step below
            // overwrites width, height, size and mimeType so they match the re-encoded bytes.
            map["width"] = media.width
            map["height"] = media.height
            map["size"] = media.size
            map["isCompressed"] = media.isCompressed
            map["isCut"] = media.isCut
            map["num"] = media.num
            map["mimeType"] = media.mimeType
            map["isOriginal"] = media.isOriginal
            map["fileName"] = media.fileName
            map["dateAddedTime"] = media.dateAddedTime
            map["path"] = media.path
            map["realPath"] = media.realPath
            map["originalPath"] = media.originalPath
            map["cutPath"] = media.cutPath

            val webView = jsBridge.webView!!
            val context = webView.context
            // 按优先级排列的候选路径，依次读取，取第一个非空的内容
            val candidates = listOf(
                if (shouldCompress) media.compressPath else null,
                if (media.isCut) media.cutPath else null,
                media.compressPath,
                media.cutPath,
                media.realPath,
                media.path,
                media.originalPath,
                media.availablePath,
            ).filterNotNull().filter { it.isNotEmpty() }.distinct()

            var imageBytes: ByteArray? = null
            // Stops at the first candidate that yields non-empty bytes. A missing or zero-length
            // file, a null stream or an exception moves on to the next one. If all fail,
            // imageBytes stays null and the map gets no "data" key.
            for (candidate in candidates) {
                try {
                    imageBytes = if (!candidate.startsWith("content://")) {
                        val file = File(candidate)
                        if (file.exists() && file.length() > 0L) file.readBytes() else null
                    } else {
                        context.contentResolver.openInputStream(Uri.parse(candidate))?.use { it.readBytes() }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Ensures a failed read never counts as a result for this candidate.
                    imageBytes = null
                }
                if (imageBytes != null && imageBytes.isNotEmpty()) {
                    break
                }
            }

            // 按最长边 1440 缩放，并以 JPEG 重新压缩
            if (shouldCompress && imageBytes != null && imageBytes.isNotEmpty()) {
                try {
                    val original = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    if (original != null) {
                        val maxSide = 1440
                        val width = original.width
                        val height = original.height
                        // Example: 2880×1920 gives ratio 2.0 and a 1440×960 bitmap. An image whose
                        // longest side is at most 1440 gives ratio ≤ 1, so it keeps its size but
                        // is still re-encoded as JPEG.
                        val ratio = max(width, height).toFloat() / maxSide

                        val scaled = if (ratio > 1f) {
                            Bitmap.createScaledBitmap(
                                original,
                                (width / ratio).toInt(),
                                (height / ratio).toInt(),
                                true
                            )
                        } else {
                            original
                        }

                        val out = java.io.ByteArrayOutputStream()
                        // JPEG is used whatever the source format, which is why mimeType is forced
                        // to image/jpeg below.
                        scaled.compress(Bitmap.CompressFormat.JPEG, jpgQuality, out)
                        imageBytes = out.toByteArray()
                        map["mimeType"] = "image/jpeg"
                        map["width"] = scaled.width
                        map["height"] = scaled.height
                        // Reports the length of the re-encoded bytes, not the source file size.
                        map["size"] = out.size().toLong()

                        // scaled may be the very same object as original, so it is recycled
                        // separately only when it differs.
                        if (scaled != original) scaled.recycle()
                        original.recycle()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (imageBytes != null && imageBytes.isNotEmpty()) {
                // NO_WRAP keeps the Base64 on one line, so the JSON string carries no embedded
                // line breaks.
                val base64 = Base64.encode(imageBytes, Base64.NO_WRAP)
                map["data"] = String(base64, Charset.forName("US-ASCII"))
            }

            Log.d(
                "JsBridge",
                "imageSelect onResult bytes=${imageBytes?.size ?: -1} candidates=$candidates"
            )
            bundleArray.add(map)
        }
        continuation.resume(mapOf("images" to bundleArray))
    }

    override fun onCancel() {
        // Cancelling still answers the page, with an empty images list.
        continuation.resume(mapOf("images" to emptyArray<String>()))
    }
}
