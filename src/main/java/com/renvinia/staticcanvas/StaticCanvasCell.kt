/*
 * Holds one node of a static canvas document tree and moves it between JSON and Kotlin. fromJson
 * builds a cell and its nested children from a JSONObject, and toJson writes it back using the
 * same keys, with sourcePath stored under "__editorPath". validatePath and collectImageReferences
 * both walk the children recursively, parent before children. When a child has no sourcePath, both
 * derive one by appending its index to the parent's path. collectImageReferences fills a list
 * supplied by the caller rather than returning a new one.
 */
package com.renvinia.staticcanvas

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every property except type is nullable, and null means the key was absent from the JSON. Numeric
 * and flag values are kept as raw strings here and are only parsed by code that reads them, such
 * as parseDimension for w and h.
 */
data class StaticCanvasCell(
    val sourcePath: String?,
    val id: String?,
    val type: String,
    val x: String?,
    val y: String?,
    val w: String?,
    val h: String?,
    val rotate: String?,
    val shadowRadius: String?,
    val shadowDx: String?,
    val shadowDy: String?,
    val shadowColor: String?,
    val maxWidth: String?,
    val maxHeight: String?,
    val hide: String?,
    val paddingL: String?,
    val paddingR: String?,
    val paddingT: String?,
    val paddingB: String?,
    val bgUrl: String?,
    val bgUrlHeaders: Map<String, String>?,
    val bgColor: String?,
    val borderColor: String?,
    val borderWidth: String?,
    val cornerRadius: StaticCanvasCornerRadius?,
    val click: String?,
    val points: String?,
    val color: String?,
    val fillColor: String?,
    val strokeColor: String?,
    val coverageColor: String?,
    val lineWidth: String?,
    val d: String?,
    val viewBox: String?,
    val fillRule: String?,
    val lineCap: String?,
    val lineJoin: String?,
    val alpha: String?,
    val opacity: String?,
    val blendMode: String?,
    val zIndex: String?,
    val clip: String?,
    val translateX: String?,
    val translateY: String?,
    val scaleX: String?,
    val scaleY: String?,
    val pivotX: String?,
    val pivotY: String?,
    val startAngle: String?,
    val sweepAngle: String?,
    val useCenter: String?,
    val text: String?,
    val textColor: String?,
    val maxLines: String?,
    val lineSpacing: String?,
    val fontSize: String?,
    val typeface: String?,
    val alignmentH: String?,
    val alignmentV: String?,
    val lineBreak: String?,
    val url: String?,
    val urlHeaders: Map<String, String>?,
    val scaleType: String?,
    val clipPath: StaticCanvasVectorSpec?,
    val mask: StaticCanvasVectorSpec?,
    val spans: List<StaticCanvasSpan>?,
    val children: List<StaticCanvasCell>?
) {
    // Appends to references in depth-first pre-order. This cell's bgUrl entry comes first, then
    // its url entry, then the entries of each child in index order.
    fun collectImageReferences(
        fallbackPath: String,
        scale: Double,
        references: MutableList<StaticCanvasDocumentImageReference>
    ) {
        // An explicit __editorPath wins; otherwise the path handed down by the parent is used. For
        // example, a parent resolved to "0" gives its child at index 2 the path "0.2", and that
        // child's child at index 1 gets "0.2.1".
        val resolvedPath = sourcePath ?: fallbackPath
        // Width and height are parsed once per cell with the caller's scale. Both the bgUrl and
        // url references of this cell share the same target size.
        val resolvedWidth = parseDimension(w, scale)
        val resolvedHeight = parseDimension(h, scale)
        // Null, empty and whitespace-only values add nothing. Missing headers become an empty map,
        // so the cache key and the headers field agree with each other.
        bgUrl?.takeUnless { it.isBlank() }?.let { value ->
            references += StaticCanvasDocumentImageReference(
                cacheKey = appendHeadersToUrl(value, bgUrlHeaders.orEmpty()),
                uri = value,
                headers = bgUrlHeaders.orEmpty(),
                sourceField = "bgUrl",
                nodeId = id,
                sourcePath = resolvedPath,
                targetWidth = resolvedWidth,
                targetHeight = resolvedHeight
            )
        }
        // Same shape as the bgUrl entry, but built from url and urlHeaders. A cell with both
        // fields set therefore yields two references with the same node id, path and target size,
        // distinguished by sourceField.
        url?.takeUnless { it.isBlank() }?.let { value ->
            references += StaticCanvasDocumentImageReference(
                cacheKey = appendHeadersToUrl(value, urlHeaders.orEmpty()),
                uri = value,
                headers = urlHeaders.orEmpty(),
                sourceField = "url",
                nodeId = id,
                sourcePath = resolvedPath,
                targetWidth = resolvedWidth,
                targetHeight = resolvedHeight
            )
        }
        // Recursion passes the same list and scale down the tree, so references from the whole
        // subtree end up in one list. The child's fallback path is built from this cell's resolved
        // path, not from the original fallback.
        children?.forEachIndexed { index, child ->
            child.collectImageReferences(
                fallbackPath = "${resolvedPath}.$index",
                scale = scale,
                references = references
            )
        }
    }

    // Mirrors fromJson key for key, so a cell written here and read back keeps its non-null
    // fields.
    fun toJson(): JSONObject {
        // type is always written with put, even when it is empty. Every other field goes through
        // putIfNotNull, which must return the JSONObject to keep the chain going. Spans and
        // children are serialized recursively into JSONArrays in list order.
        return JSONObject()
            .putIfNotNull("__editorPath", sourcePath)
            .putIfNotNull("id", id)
            .put("type", type)
            .putIfNotNull("x", x)
            .putIfNotNull("y", y)
            .putIfNotNull("w", w)
            .putIfNotNull("h", h)
            .putIfNotNull("rotate", rotate)
            .putIfNotNull("shadowRadius", shadowRadius)
            .putIfNotNull("shadowDx", shadowDx)
            .putIfNotNull("shadowDy", shadowDy)
            .putIfNotNull("shadowColor", shadowColor)
            .putIfNotNull("maxWidth", maxWidth)
            .putIfNotNull("maxHeight", maxHeight)
            .putIfNotNull("hide", hide)
            .putIfNotNull("paddingL", paddingL)
            .putIfNotNull("paddingR", paddingR)
            .putIfNotNull("paddingT", paddingT)
            .putIfNotNull("paddingB", paddingB)
            .putIfNotNull("bgUrl", bgUrl)
            .putIfNotNull("bgUrlHeaders", bgUrlHeaders?.toJsonObject())
            .putIfNotNull("bgColor", bgColor)
            .putIfNotNull("borderColor", borderColor)
            .putIfNotNull("borderWidth", borderWidth)
            .putIfNotNull("cornerRadius", cornerRadius?.toJson())
            .putIfNotNull("click", click)
            .putIfNotNull("points", points)
            .putIfNotNull("color", color)
            .putIfNotNull("fillColor", fillColor)
            .putIfNotNull("strokeColor", strokeColor)
            .putIfNotNull("coverageColor", coverageColor)
            .putIfNotNull("lineWidth", lineWidth)
            .putIfNotNull("d", d)
            .putIfNotNull("viewBox", viewBox)
            .putIfNotNull("fillRule", fillRule)
            .putIfNotNull("lineCap", lineCap)
            .putIfNotNull("lineJoin", lineJoin)
            .putIfNotNull("alpha", alpha)
            .putIfNotNull("opacity", opacity)
            .putIfNotNull("blendMode", blendMode)
            .putIfNotNull("zIndex", zIndex)
            .putIfNotNull("clip", clip)
            .putIfNotNull("translateX", translateX)
            .putIfNotNull("translateY", translateY)
            .putIfNotNull("scaleX", scaleX)
            .putIfNotNull("scaleY", scaleY)
            .putIfNotNull("pivotX", pivotX)
            .putIfNotNull("pivotY", pivotY)
            .putIfNotNull("startAngle", startAngle)
            .putIfNotNull("sweepAngle", sweepAngle)
            .putIfNotNull("useCenter", useCenter)
            .putIfNotNull("text", text)
            .putIfNotNull("textColor", textColor)
            .putIfNotNull("maxLines", maxLines)
            .putIfNotNull("lineSpacing", lineSpacing)
            .putIfNotNull("fontSize", fontSize)
            .putIfNotNull("typeface", typeface)
            .putIfNotNull("alignmentH", alignmentH)
            .putIfNotNull("alignmentV", alignmentV)
            .putIfNotNull("lineBreak", lineBreak)
            .putIfNotNull("url", url)
            .putIfNotNull("urlHeaders", urlHeaders?.toJsonObject())
            .putIfNotNull("scaleType", scaleType)
            .putIfNotNull("clipPath", clipPath?.toJson())
            .putIfNotNull("mask", mask?.toJson())
            .putIfNotNull("spans", spans?.let { values -> JSONArray().also { arr -> values.forEach { arr.put(it.toJson()) } } })
            .putIfNotNull("children", children?.let { values -> JSONArray().also { arr -> values.forEach { arr.put(it.toJson()) } } })
    }

    // Checks the tree in pre-order and stops at the first cell whose type is blank, throwing
    // IllegalArgumentException with that cell's path in the message.
    fun validatePath(path: String) {
        // trim makes a type of only spaces fail as well. A type missing from the JSON fails here
        // too, because fromJson stores it as an empty string.
        require(type.trim().isNotEmpty()) {
            "StaticCanvas invalid request: document cell at $path requires a non-empty type."
        }
        // A child's own sourcePath takes priority. Otherwise its path is built from the path
        // argument rather than from this cell's sourcePath: validatePath("0") on a child at index
        // 3 with no sourcePath checks it as "0.3".
        children?.forEachIndexed { index, child ->
            child.validatePath(child.sourcePath ?: "$path.$index")
        }
    }

    companion object {
        /**
         * Missing optional keys become null. type falls back to "" instead of failing here,
         * leaving rejection to validatePath. cornerRadius, clipPath and mask are parsed only when
         * the value is a JSONObject, since optJSONObject yields null otherwise.
         */
        fun fromJson(value: JSONObject): StaticCanvasCell {
            // Children and spans are handed to parseCells and parseSpans along with their arrays,
            // so nested cells are built by the same recursive path.
            return StaticCanvasCell(
                sourcePath = value.getOptionalString("__editorPath"),
                id = value.getOptionalString("id"),
                type = value.optString("type", ""),
                x = value.getOptionalString("x"),
                y = value.getOptionalString("y"),
                w = value.getOptionalString("w"),
                h = value.getOptionalString("h"),
                rotate = value.getOptionalString("rotate"),
                shadowRadius = value.getOptionalString("shadowRadius"),
                shadowDx = value.getOptionalString("shadowDx"),
                shadowDy = value.getOptionalString("shadowDy"),
                shadowColor = value.getOptionalString("shadowColor"),
                maxWidth = value.getOptionalString("maxWidth"),
                maxHeight = value.getOptionalString("maxHeight"),
                hide = value.getOptionalString("hide"),
                paddingL = value.getOptionalString("paddingL"),
                paddingR = value.getOptionalString("paddingR"),
                paddingT = value.getOptionalString("paddingT"),
                paddingB = value.getOptionalString("paddingB"),
                bgUrl = value.getOptionalString("bgUrl"),
                bgUrlHeaders = value.optJSONObject("bgUrlHeaders").toStringMap(),
                bgColor = value.getOptionalString("bgColor"),
                borderColor = value.getOptionalString("borderColor"),
                borderWidth = value.getOptionalString("borderWidth"),
                cornerRadius = value.optJSONObject("cornerRadius")?.let(StaticCanvasCornerRadius::fromJson),
                click = value.getOptionalString("click"),
                points = value.getOptionalString("points"),
                color = value.getOptionalString("color"),
                fillColor = value.getOptionalString("fillColor"),
                strokeColor = value.getOptionalString("strokeColor"),
                coverageColor = value.getOptionalString("coverageColor"),
                lineWidth = value.getOptionalString("lineWidth"),
                d = value.getOptionalString("d"),
                viewBox = value.getOptionalString("viewBox"),
                fillRule = value.getOptionalString("fillRule"),
                lineCap = value.getOptionalString("lineCap"),
                lineJoin = value.getOptionalString("lineJoin"),
                alpha = value.getOptionalString("alpha"),
                opacity = value.getOptionalString("opacity"),
                blendMode = value.getOptionalString("blendMode"),
                zIndex = value.getOptionalString("zIndex"),
                clip = value.getOptionalString("clip"),
                translateX = value.getOptionalString("translateX"),
                translateY = value.getOptionalString("translateY"),
                scaleX = value.getOptionalString("scaleX"),
                scaleY = value.getOptionalString("scaleY"),
                pivotX = value.getOptionalString("pivotX"),
                pivotY = value.getOptionalString("pivotY"),
                startAngle = value.getOptionalString("startAngle"),
                sweepAngle = value.getOptionalString("sweepAngle"),
                useCenter = value.getOptionalString("useCenter"),
                text = value.getOptionalString("text"),
                textColor = value.getOptionalString("textColor"),
                maxLines = value.getOptionalString("maxLines"),
                lineSpacing = value.getOptionalString("lineSpacing"),
                fontSize = value.getOptionalString("fontSize"),
                typeface = value.getOptionalString("typeface"),
                alignmentH = value.getOptionalString("alignmentH"),
                alignmentV = value.getOptionalString("alignmentV"),
                lineBreak = value.getOptionalString("lineBreak"),
                url = value.getOptionalString("url"),
                urlHeaders = value.optJSONObject("urlHeaders").toStringMap(),
                scaleType = value.getOptionalString("scaleType"),
                clipPath = value.optJSONObject("clipPath")?.let(StaticCanvasVectorSpec::fromJson),
                mask = value.optJSONObject("mask")?.let(StaticCanvasVectorSpec::fromJson),
                spans = parseSpans(value.optJSONArray("spans")),
                children = parseCells(value.optJSONArray("children"))
            )
        }
    }
}
