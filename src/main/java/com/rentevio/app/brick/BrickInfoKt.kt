/*
 * Loads a brick's preview bitmap into an ImageView, keeping one PNG per url in the app cache
 * directory and rendering through V3RenderHost when no cached image decodes. Two view tags record
 * the url last requested and the url whose bitmap was shown. This lets repeat calls be skipped and
 * late results for a reused view be dropped. File and render work runs on the IO dispatcher, and
 * view updates run on Main.
 */
package com.rentevio.app.brick

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.lifecycle.LifecycleCoroutineScope
import com.rentevio.app.R
import com.rentevio.app.v3.V3RenderHost
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The requested and loaded urls are stored as view tags under these resource ids, so they stay
 * with the view across rebinds.
 */
private fun ImageView.getLoadedUrl(): String? {
    return getTag(R.interpolator.btn_checkbox_unchecked_mtrl_animation_interpolator_0) as? String
}

private fun ImageView.setLoadedUrl(url: String?) {
    setTag(R.interpolator.btn_checkbox_unchecked_mtrl_animation_interpolator_0, url)
}

private fun ImageView.getRequestedUrl(): String? {
    return getTag(R.interpolator.btn_checkbox_checked_mtrl_animation_interpolator_1) as? String
}

private fun ImageView.setRequestedUrl(url: String?) {
    setTag(R.interpolator.btn_checkbox_checked_mtrl_animation_interpolator_1, url)
}

/**
 * Hex-encodes the MD5 digest with two lowercase digits per byte, giving a 32-character string used
 * in the cache file name.
 */
fun md5(s: String) = MessageDigest
        .getInstance("MD5")
        .digest(s.toByteArray())
        .joinToString(separator = "") {
            String.format("%02x", it)
        }

fun BrickInfo.loadPreview(imageView: ImageView, scope: LifecycleCoroutineScope? = null) {

    // 正在 or 已经加载过了
    if (imageView.getLoadedUrl() == url && imageView.getRequestedUrl() == url) {
        return
    }

    // Clearing first keeps an earlier brick's image from showing while this one loads.
    imageView.setImageBitmap(null)
    imageView.setRequestedUrl(url)
    val scope = scope ?: GlobalScope
    scope.launch(Dispatchers.Main) {
        var bitmap: Bitmap? = null
        withContext(Dispatchers.IO) {
            val cacheDir = imageView.context.cacheDir
            // The cache name hashes the url, while rendering below uses the id.
            val file = File(cacheDir, "brickPreviewImage#${md5(url)}.png")
            if (file.exists()) {
                try {
                    val bytes = file.readBytes()
                    if (bytes.isNotEmpty()) {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (bitmap == null) {
                bitmap = try {
                    V3RenderHost.renderPreview(
                        fileResId = id,
                        scale = imageView.context.resources.displayMetrics.density,
                        useDepends = false,
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failed render leaves bitmap null, which later clears the view and still
                    // records this url as loaded.
                    return@withContext
                }

                // nothing rendered, so nothing to cache
                val rendered = bitmap ?: return@withContext
                try {
                    FileOutputStream(file).use { out ->
                        rendered.compress(Bitmap.CompressFormat.PNG, 100, out)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // If another url was requested while this one ran, this result is discarded so it cannot
        // overwrite the newer image.
        if (imageView.getRequestedUrl() == url) {
            imageView.setImageBitmap(bitmap)
            imageView.setLoadedUrl(url)
        }
    }

}
