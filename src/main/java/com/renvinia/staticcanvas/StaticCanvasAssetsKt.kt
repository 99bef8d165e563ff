/*
 * Resolves a document's image references into decoded RGBA assets and attaches warnings for those
 * that fail. resolveDocumentImages deduplicates references by cache key, then tries the caller's
 * cache, the built-in checker assets, inline data URLs and finally the resolver. Each success goes
 * through store so the caller's cache fills up, and each failure becomes a warning built by
 * warningFor. withExtraWarnings later merges these warnings into a rendered result, matching them
 * to nodes and recounting the summary.
 */
package com.renvinia.staticcanvas

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import kotlin.coroutines.cancellation.CancellationException

internal fun decodeImageAsset(id: String, bytes: ByteArray, mimeType: String?): StaticCanvasImageAsset {
    // The limit is 33,554,432 bytes, checked before decoding; callers recognise this exact message
    // to report resource_too_large.
    if (bytes.size > 32 * 1024 * 1024) throw IllegalArgumentException("resource_too_large")
    val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: error("image bytes could not be decoded")
    // Non-ARGB_8888 bitmaps are copied so that getPixels yields a known layout, and the original
    // is recycled right after.
    val source = if (decoded.config == Bitmap.Config.ARGB_8888) decoded else decoded.copy(Bitmap.Config.ARGB_8888, false) ?: error("image bytes could not be decoded")
    if (source !== decoded) decoded.recycle()
    val width = source.width
    val height = source.height
    val pixels = IntArray(width * height)
    source.getPixels(pixels, 0, width, 0, 0, width, height)
    // Converts ARGB pixels into premultiplied RGBA bytes.
    val rgba = ByteArray(pixels.size * 4)
    // Example: 0x80FF0000 has a=128, so red becomes (255*128+127)/255 = 128, green and blue become
    // 127/255 = 0, and alpha stays 128.
    pixels.forEachIndexed { i, argb ->
        val a = (argb ushr 24) and 0xff
        rgba[i * 4] = (((((argb ushr 16) and 0xff) * a + 127) / 255) ).toByte()
        rgba[i * 4 + 1] = (((((argb ushr 8) and 0xff) * a + 127) / 255) ).toByte()
        rgba[i * 4 + 2] = ((((argb and 0xff) * a + 127) / 255) ).toByte()
        rgba[i * 4 + 3] = a.toByte()
    }
    // The bitmap is recycled only after its pixels are copied into the byte array.
    return StaticCanvasImageAsset(id = id, width = width, height = height, stride = width * 4, pixels = rgba).also { source.recycle() }
}

/**
 * Any code not listed, such as resource_fetch_failed, gets the fetch failure message.
 */
internal fun warningFor(code: String, image: StaticCanvasDocumentImageReference): StaticCanvasWarning {
    val message = when (code) {
        "resource_resolver_missing" -> "Image resolver is required for this image source."
        "resource_too_large" -> "Image bytes exceed the SDK size limit."
        "unsupported_image_scheme" -> "Image source scheme is unsupported."
        "resource_decode_failed" -> "Image bytes could not be decoded."
        else -> "Image bytes could not be fetched."
    }
    return StaticCanvasWarning(code, message, image.nodeId, image.sourcePath, image.sourceField)
}

/**
 * A warning attaches to every node sharing its sourcePath or its nodeId, so it can land on several
 * nodes. warningCount and degradedNodeCount are recomputed from the merged lists.
 */
internal fun withExtraWarnings(rendered: StaticCanvasRenderedBitmap, extraWarnings: List<StaticCanvasWarning>): StaticCanvasRenderedBitmap {
    if (extraWarnings.isEmpty()) return rendered
    val nodes = rendered.strategy.nodes.map { result ->
        val matched = extraWarnings.filter {
            (it.sourcePath != null && it.sourcePath == result.sourcePath) || (it.nodeId != null && it.nodeId == result.nodeId)
        }
        if (matched.isEmpty()) result else result.copy(warnings = result.warnings + matched)
    }
    val allWarnings = rendered.warnings + extraWarnings
    return rendered.copy(warnings = allWarnings, strategy = StaticCanvasStrategyResult(
        summary = rendered.strategy.summary.copy(
            warningCount = allWarnings.size,
            degradedNodeCount = nodes.count { it.warnings.isNotEmpty() || it.ignoredFields.isNotEmpty() }
        ),
        nodes = nodes
    ))
}

/**
 * A thrown CancellationException propagates; every other failure becomes a warning, and processing
 * continues with the next image.
 */
internal suspend fun resolveDocumentImages(
    document: StaticCanvasDocument,
    resolver: StaticCanvasImageResolver?,
    lookup: (String) -> StaticCanvasImageAsset?,
    store: (String, StaticCanvasImageAsset) -> Unit
): StaticCanvasResolvedImages {
    val assets = mutableListOf<StaticCanvasImageAsset>()
    val warnings = mutableListOf<StaticCanvasWarning>()
    // associateBy keeps the last node for each cache key, and sorting the keys makes the
    // processing order independent of document order.
    document.collectCellNodes().associateBy { it.cacheKey }.toSortedMap().values.forEach { image ->
        lookup(image.cacheKey)?.let { assets += it; return@forEach }
        // Checker assets skip decoding but are still stored, so later lookups hit the cache.
        if (image.cacheKey in checkerAssets) { store(image.cacheKey, checkerAssets.getValue(image.cacheKey)); assets += checkerAssets.getValue(image.cacheKey); return@forEach }
        if (image.uri.startsWith("data:")) {
            try {
                val parsed = parseDataUrl(image.uri)
                decodeImageAsset(image.cacheKey, parsed.bytes, parsed.mimeType).also { store(image.cacheKey, it); assets += it }
            } catch (error: Throwable) {
                // Errors from parsing or decoding both land here, and only the size limit message
                // is kept distinct.
                warnings += warningFor(if (error.message == "resource_too_large") "resource_too_large" else "resource_decode_failed", image)
            }
            return@forEach
        }
        val lower = image.uri.lowercase()
        // The scheme test is case-insensitive, and it runs before the resolver check, so an
        // unsupported scheme is reported even without a resolver.
        if (!lower.startsWith("http://") && !lower.startsWith("https://") && !lower.startsWith("file://")) {
            warnings += warningFor("unsupported_image_scheme", image); return@forEach
        }
        if (resolver == null) {
            warnings += warningFor("resource_resolver_missing", image); return@forEach
        }
        val result = try {
            resolver.resolve(
                StaticCanvasImageResolveRequest(
                    image.uri, image.headers, image.sourceField, image.nodeId, image.sourcePath,
                    image.targetWidth, image.targetHeight
                )
            )
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Throwable) {
            warnings += warningFor("resource_fetch_failed", image)
            return@forEach
        }
        try {
            decodeImageAsset(image.cacheKey, result.bytes, result.mimeType).also { store(image.cacheKey, it); assets += it }
        } catch (error: Throwable) {
            warnings += warningFor(if (error.message == "resource_too_large") "resource_too_large" else "resource_decode_failed", image)
        }
    }
    return StaticCanvasResolvedImages(assets, warnings)
}

// 4x4 checkerboard as RGBA bytes.
private val checkerPixels = intArrayOf(
    0xff6a00, 0xffd60a, 0x0ea5e9, 0x0f172a,
    0xffd60a, 0xff6a00, 0x0f172a, 0x0ea5e9,
    0x0ea5e9, 0x0f172a, 0xff6a00, 0xffd60a,
    0x0f172a, 0x0ea5e9, 0xffd60a, 0xff6a00
).flatMap { argb ->
    listOf(
        ((argb ushr 16) and 0xff).toByte(), ((argb ushr 8) and 0xff).toByte(),
        (argb and 0xff).toByte(), 0xff.toByte()
    )
}.toByteArray()

internal val checkerAssets = mapOf(
    "memory://checker" to StaticCanvasImageAsset("memory://checker", 4, 4, 16, checkerPixels),
    "memory://checker#accept=image/png&variant=bg" to StaticCanvasImageAsset("memory://checker#accept=image/png&variant=bg", 4, 4, 16, checkerPixels),
    "memory://checker#accept=image/png&variant=hero" to StaticCanvasImageAsset("memory://checker#accept=image/png&variant=hero", 4, 4, 16, checkerPixels)
)

/**
 * The header spans from after "data:" up to the first comma, so "data:image/png;base64,AAAA" gives
 * MIME image/png, and an empty first part gives null.
 */
internal fun parseDataUrl(value: String): ParsedDataUrl {
    if (!value.startsWith("data:")) throw IllegalArgumentException("StaticCanvas invalid data url.")
    val comma = value.indexOf(',')
    if (comma < 0) throw IllegalArgumentException("StaticCanvas invalid data url.")
    val header = value.substring(5, comma)
    val payload = value.substring(comma + 1)
    val parts = header.split(';')
    val mimeType = parts.firstOrNull()?.takeIf { it.isNotEmpty() }
    // The base64 token may appear anywhere in the header. Otherwise plus signs are escaped first
    // so that URLDecoder keeps them literal: "data:,a+b" yields the bytes of "a+b", not "a b".
    val bytes = if ("base64" in parts) Base64.decode(payload, Base64.DEFAULT)
    else java.net.URLDecoder.decode(payload.replace("+", "%2B"), Charsets.UTF_8.name()).toByteArray(Charsets.UTF_8)
    return ParsedDataUrl(mimeType, bytes)
}

// 32-bit FNV-1a hash as 8 hex digits.
internal fun fnv1aHex(bytes: ByteArray): String {
    // UInt arithmetic wraps modulo 2^32, and each byte is masked to 0..255 before the xor.
    var hash = 0x811c9dc5u
    bytes.forEach { hash = (hash xor (it.toInt() and 0xff).toUInt()) * 0x01000193u }
    return hash.toString(16).padStart(8, '0')
}
