/*
 * Turns a source string into a Bitmap, choosing the loader by the string's prefix, with case
 * ignored. Data URIs are decoded in memory, http(s) and content URIs are loaded through Glide, and
 * file URIs are decoded from their path. Any other prefix gives null.
 */
package com.gardelin.lib.reactcanvas.provider

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log
import com.bumptech.glide.Glide
import com.gardelin.lib.reactcanvas.React
import java.util.concurrent.TimeUnit

object BitmapProvider {
    private const val TAG = "BitmapProvider"
    private val base64Regex = "^data:image/.*;base64,.*".toRegex()
    fun get(value: String, w: Int, h: Int): Bitmap? {
        if (value.startsWith("data:image/", true)) {
            Log.d(TAG, "get base64 start: $value")
            // The payload is the text after the first comma, so "data:image/png;base64,<payload>"
            // decodes only <payload>.
            val bytes = Base64.decode(value.split(",").toTypedArray()[1], Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } else if (value.startsWith("http", true) || value.startsWith("content:", true)) {
            try {
                Log.d(TAG, "get start: $value")
                // React.context must be set. get() blocks the caller for up to ten seconds, and a
                // timeout or load failure is caught and gives null.
                val futureTarget = Glide.with(React.context!!)
                    .asBitmap()
                    .load(value)
                    .submit(w, h)
                val bitmap = futureTarget.get(10, TimeUnit.SECONDS)
                Log.d(TAG, "get end: $bitmap")
                return bitmap
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        } else if (value.startsWith("file", true)) {
            return BitmapFactory.decodeFile(Uri.parse(value).path)
        } else {
            return null
        }
    }
}
