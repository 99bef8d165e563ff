/*
 * Turns a picture-selector result into the map that the "imageSelect" bridge action returns to the
 * web page, resuming the waiting coroutine once for either a pick or a cancel. Each picked image
 * is read from disk and Base64-encoded, and only those encoded strings reach the page under
 * "images".
 */
package com.torvatec.app.bundle.page.web

import android.util.Base64
import android.util.Log
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import java.io.File
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.io.readBytes

class ImageSelectCallback constructor(private val continuation: Continuation<Map<*, *>>, private val compress: Boolean) : OnResultCallbackListener<LocalMedia> {
    override fun onCancel() {
        // A cancelled picker still resumes the continuation, so the suspended bridge call returns
        // {"images": []} instead of waiting forever.
        continuation.resume(mapOf("images" to arrayOf<String>()));
    }

    override fun onResult(result: List<LocalMedia?>?) {
        if (result == null) {
            continuation.resume(mapOf("images" to arrayOf<String>()));
            return;
        }
        // Null entries are dropped first. mapNotNull then drops any image whose file could not be
        // read, so two picks with one unreadable file yield one string.
        continuation.resume(mapOf("images" to result.filterNotNull().mapNotNull {
            Log.d(TAG, "onResult: $it");
            val item: HashMap<String, Any?> = hashMapOf(
                "width" to it.width,
                "height" to it.height,
                "size" to it.size,
                "isCompressed" to it.isCompressed,
                "isCut" to it.isCut,
                "num" to it.num,
                "mimeType" to it.mimeType,
                "isOriginal" to it.isOriginal,
                "fileName" to it.fileName,
                "dateAddedTime" to it.dateAddedTime,
                "path" to it.path,
                "realPath" to it.realPath,
                "originalPath" to it.originalPath,
                "cutPath" to it.cutPath,
            );
            // With compress=true but an empty compressPath, the check below falls back to
            // realPath. A cropped image without compression uses cutPath.
            var path = if (compress) it.compressPath else if (it.isCut) it.cutPath else it.realPath;
            if (path.isNullOrEmpty()) {
                path = it.realPath
            }
            try {
                val file = File(path);
                // Base64.DEFAULT inserts line breaks into the output, and its characters are all
                // ASCII, which is why that charset is used.
                item["data"] = String(Base64.encode(file.readBytes(), Base64.DEFAULT), Charset.forName("US-ASCII"))
            } catch (e: Exception) {
                Log.e(TAG, "onResult: cannot read image $path", e);
            }
            Log.d(TAG, "onResult: $item");
            // The metadata map is only logged. The value kept is the encoded data, or null when
            // reading failed.
            return@mapNotNull item["data"];
        }));
    }

    companion object {
        private const val TAG = "JsBridge";
    }
}
