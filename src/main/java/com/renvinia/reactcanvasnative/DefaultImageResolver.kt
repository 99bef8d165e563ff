/*
 * Turns an image uri into bytes for the canvas resolver: loadBytes picks a data, http(s) or file
 * source by scheme, isSvg decides whether the bytes are SVG, and SVG input is rasterized to PNG
 * while other bytes pass through unchanged. make wraps these steps in a StaticCanvasImageResolver
 * that runs them on the IO dispatcher, and the default rasterizer reuses the private rasterizeSvg
 * path. Any load or rasterize failure is thrown out of resolve rather than returned as a result.
 */
package com.renvinia.reactcanvasnative

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64

import com.caverock.androidsvg.SVG
import com.renvinia.staticcanvas.StaticCanvasImageResolveRequest
import com.renvinia.staticcanvas.StaticCanvasImageResolveResult
import com.renvinia.staticcanvas.StaticCanvasImageResolver

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DefaultImageResolver {
  /**
   * Forwards to rasterizeSvg, so a non-positive target size falls back to the document size times
   * three.
   */
  private val defaultRasterizer = object : ReactCanvasSVGRasterizer {
    override fun rasterize(data: ByteArray, targetWidth: Int, targetHeight: Int): ByteArray? =
      rasterizeSvg(data, targetWidth, targetHeight)
  }

  /**
   * The given rasterizer is used only when isSvg is true; raster images never reach it.
   */
  fun make(svgRasterizer: ReactCanvasSVGRasterizer): StaticCanvasImageResolver {
    return object : StaticCanvasImageResolver {
      override suspend fun resolve(request: StaticCanvasImageResolveRequest): StaticCanvasImageResolveResult {
        // Loading can block on file reads or network calls, so the whole resolve runs on the IO
        // dispatcher.
        return withContext(Dispatchers.IO) {
          val bytes = loadBytes(request.uri, request.headers)
          val svgInput = isSvg(request.uri, bytes)
          if (svgInput) {
            // A null from the rasterizer becomes an IllegalStateException, so callers get either
            // PNG bytes or an exception.
            val png = svgRasterizer.rasterize(
              bytes,
              request.targetWidth.toInt(),
              request.targetHeight.toInt()
            ) ?: throw IllegalStateException("svg rasterize failed")
            StaticCanvasImageResolveResult(png, "image/png")
          } else {
            // Non-SVG bytes are returned as loaded, with no mime type given.
            StaticCanvasImageResolveResult(bytes)
          }
        }
      }
    }
  }

  fun getDefaultRasterizer(): ReactCanvasSVGRasterizer = defaultRasterizer

  // An image counts as SVG by its uri, or by an "<svg" tag within its first 512 bytes.
  private fun isSvg(uri: String, bytes: ByteArray): Boolean {
    val lower = uri.lowercase()
    // This is a substring match on the whole uri, so ".svg" in a query string also counts.
    if (lower.contains(".svg")) return true
    // Empty bytes give an empty head and so false.
    val head = String(bytes, 0, minOf(512, bytes.size), Charsets.UTF_8).lowercase()
    return head.contains("<svg")
  }

  // Without a target size, the document size (or 100 when unset) is rendered at three times its scale.
  private fun rasterizeSvg(data: ByteArray, targetWidth: Int, targetHeight: Int): ByteArray? {
    val svg = SVG.getFromInputStream(ByteArrayInputStream(data))
    val widthHintDpi =
      if (svg.documentWidth > 0.0f) svg.documentWidth
      else 100.0f
    val heightHintDpi =
      if (svg.documentHeight > 0.0f) svg.documentHeight
      else 100.0f
    val renderWidth = if (targetWidth > 0) targetWidth else (widthHintDpi * 3).toInt()
    val renderHeight = if (targetHeight > 0) targetHeight else (heightHintDpi * 3).toInt()
    // Tiny documents can round to zero, for example a width of 0.2 gives 0.6 and then 0, which
    // returns null.
    if (renderWidth <= 0 || renderHeight <= 0) return null

    val bitmap = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888)
    // Setting the document size to the bitmap size makes the drawing fill the bitmap; for example,
    // a 100-wide document with no target renders into a 300-pixel-wide bitmap.
    svg.setDocumentWidth(renderWidth.toFloat())
    svg.setDocumentHeight(renderHeight.toFloat())
    val canvas = Canvas(bitmap)
    svg.renderToCanvas(canvas)
    return ByteArrayOutputStream().use { output ->
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
      output.toByteArray()
    }
  }

  private fun loadBytes(uri: String, headers: Map<String, String>): ByteArray {
    // The scheme is matched on the lowercased text, but the trimmed original is passed on so the
    // payload and path keep their case.
    val trimmed = uri.trim()
    val lower = trimmed.lowercase()
    return when {
      lower.startsWith("data:") -> decodeDataUri(trimmed)
      lower.startsWith("http://") || lower.startsWith("https://") -> fetchBytes(trimmed, headers)
      lower.startsWith("file://") -> {
        val file = File(URI(trimmed))
        file.readBytes()
      }
      else -> throw IllegalArgumentException("unsupported image scheme: $uri")
    }
  }

  private fun decodeDataUri(uri: String): ByteArray {
    val comma = uri.indexOf(',')
    if (comma < 0) throw IllegalArgumentException("invalid data uri")
    // Index 5 skips "data:", so for "data:image/png;base64,..." meta is "image/png;base64";
    // "base64" anywhere in meta selects Base64 decoding.
    val meta = uri.substring(5, comma)
    val payload = uri.substring(comma + 1)
    return if (meta.lowercase().contains("base64")) {
      Base64.decode(payload, Base64.DEFAULT)
    } else {
      // A data uri with no base64 marker is treated as percent-encoded text.
      percentDecode(payload)
    }
  }

  // Decodes "%XX" escapes to bytes; "+" and a "%" without two hex digits are kept literally.
  private fun percentDecode(text: String): ByteArray {
    val out = ByteArrayOutputStream()
    var i = 0
    while (i < text.length) {
      // Checking i + 2 < length keeps text[i + 2] in range; for example, "a%41b" writes "a", then
      // byte 0x41 and skips three chars, then "b".
      val hi = if (text[i] == '%' && i + 2 < text.length) Character.digit(text[i + 1], 16) else -1
      val lo = if (hi >= 0) Character.digit(text[i + 2], 16) else -1
      if (lo >= 0) {
        out.write(hi * 16 + lo)
        i += 3
      } else {
        // Literal text is copied in runs up to the next "%", so a "%" with bad hex digits is
        // written as-is with the text after it.
        val next = text.indexOf('%', i + 1).let { if (it < 0) text.length else it }
        out.write(text.substring(i, next).toByteArray(Charsets.UTF_8))
        i = next
      }
    }
    return out.toByteArray()
  }

  private fun fetchBytes(uri: String, headers: Map<String, String>): ByteArray {
    val connection = URL(uri).openConnection() as HttpURLConnection
    try {
      headers.forEach { (key, value) ->
        connection.setRequestProperty(key, value)
      }
      // Connect and read each time out after 15 seconds.
      connection.connectTimeout = 15000
      connection.readTimeout = 15000
      // The return inside use leaves fetchBytes directly after the stream is closed; an HTTP error
      // status surfaces as an IOException from inputStream.
      connection.inputStream.use { return it.readBytes() }
    } finally {
      // Disconnect runs after both a normal return and an exception.
      connection.disconnect()
    }
  }
}
