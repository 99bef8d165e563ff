/*
 * Turns a source document's raw maps into a StaticCanvasDocument, running every field value
 * through VParserBridge against a merged data map before converting it. buildDocument merges data,
 * builds the scene size from numeric fields, and passes cell items to OperationBridge.expand
 * together with this builder. buildCell builds children through buildItems before it builds the
 * cell itself, so nested items go through the same path. The read helpers return null when a key
 * is missing or mapped to null; otherwise they expand the value and convert it. Most cell fields
 * are kept as strings made by stringify and formatNumber.
 */
package com.renvinia.reactcanvasnative.Build

import com.gardelin.lib.vparser.util.ValueStringifier
import com.renvinia.reactcanvasnative.Bridge.OperationBridge
import com.renvinia.reactcanvasnative.Bridge.VParserBridge
import com.renvinia.reactcanvasnative.Source.ReactCanvasNativeSourceDocument
import com.renvinia.reactcanvasnative.Source.ReactCanvasNativeSourceItem
import com.renvinia.reactcanvasnative.Source.toSourceItems
import com.renvinia.reactcanvasnative.Source.toSourceMap
import com.renvinia.staticcanvas.StaticCanvasCell
import com.renvinia.staticcanvas.StaticCanvasCornerRadius
import com.renvinia.staticcanvas.StaticCanvasDocument
import com.renvinia.staticcanvas.StaticCanvasDocumentScene
import com.renvinia.staticcanvas.StaticCanvasSpan
import com.renvinia.staticcanvas.StaticCanvasVectorSpec
import java.io.File
import java.math.BigDecimal

/**
 * Converts the validated React DSL source into the shared StaticCanvas document model.
 */
object ReactCanvasNativeDocumentBuilder {
    fun buildDocument(
        source: ReactCanvasNativeSourceDocument,
        data: Map<String, Any?>,
        file: File?,
    ): StaticCanvasDocument {
        // The source "data" block is optional; without it, only the caller's data is used.
        val sourceData = source.raw["data"]?.let {
            it.toSourceMap("ReactCanvasNative source.data")
        } ?: emptyMap()
        // Caller data is added after source data, so a shared key takes the caller's value: source
        // {"title":"A"} with caller {"title":"B"} gives "B". Source keys keep their place first in
        // iteration order.
        val mergedData = LinkedHashMap<String, Any?>()
        mergedData.putAll(sourceData)
        mergedData.putAll(data)
        // The document version is always written as 3, whatever the source contains.
        return StaticCanvasDocument(
            version = 3,
            scene = buildScene(source.raw, mergedData, file),
            cells = buildCells(source, mergedData, file),
        )
    }

    private fun buildCells(
        document: ReactCanvasNativeSourceDocument,
        data: Map<String, Any?>,
        file: File?,
    ): List<StaticCanvasCell> {
        val cellItems = document.raw["cells"].toSourceItems("ReactCanvasNative source.cells")
        return buildItems(cellItems, data, file)
    }

    fun buildItems(
        items: List<ReactCanvasNativeSourceItem>,
        data: Map<String, Any?>,
        file: File?,
    ): List<StaticCanvasCell> {
        // Passes this builder to OperationBridge so that each item expanded there can be turned
        // into cells with the same data and file.
        return OperationBridge.expand(
            items = items,
            data = data,
            file = file,
            builder = this,
        )
    }

    private fun buildScene(
        document: Map<String, Any?>,
        data: Map<String, Any?>,
        file: File?,
    ): StaticCanvasDocumentScene {
        // If there is no "scene" key, the top-level document map is read as the scene, so width
        // and height may sit at the root.
        val scene = document["scene"]?.let {
            it.toSourceMap("ReactCanvasNative source.scene")
        } ?: document
        // A width that is missing or does not parse as a number (for example "abc") fails here
        // with IllegalStateException. A width that parses but is not positive fails in the require
        // below with IllegalArgumentException, even though both give the same message.
        val width = readDouble(scene, "width", data, file)
            ?: throw IllegalStateException(
                "ReactCanvasNative source.scene.width must be a positive number.",
            )
        val height = readDouble(scene, "height", data, file)
            ?: throw IllegalStateException(
                "ReactCanvasNative source.scene.height must be a positive number.",
            )
        // Also rejects "NaN", which parses to NaN and is never greater than 0.0; "0" and "-5" fail
        // here too.
        require(width > 0.0) {
            "ReactCanvasNative source.scene.width must be a positive number."
        }
        require(height > 0.0) {
            "ReactCanvasNative source.scene.height must be a positive number."
        }
        // corner and pixelRatioHint stay null when absent; dark falls back to false only when the
        // key is missing or expands to a value that is neither boolean, number nor string.
        return StaticCanvasDocumentScene(
            width = width,
            height = height,
            corner = readDouble(scene, "corner", data, file),
            dark = readBoolean(scene, "dark", data, file) ?: false,
            pixelRatioHint = readDouble(scene, "pixelRatioHint", data, file),
        )
    }

    fun buildCell(
        item: ReactCanvasNativeSourceItem,
        data: Map<String, Any?>,
        file: File?,
    ): StaticCanvasCell {
        val map = item.raw
        // The check runs after expansion, so a template that resolves to null becomes "" through
        // stringify and is rejected, as is whitespace such as "  ".
        val type = readString(map, "type", data, file)
            ?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException(
                "ReactCanvasNative source item ${item.sourcePath} requires a non-empty type.",
            )
        // Children are built depth-first before the parent cell; an item without children gets an
        // empty list, not null.
        val children = item.children()?.let { buildItems(it, data, file) } ?: emptyList()
        // Where two keys are paired with ?:, as in paddingL and paddingLeft, the first key wins
        // whenever it is present with a non-null value, even if it expands to "". The second key
        // is read only when the first is missing or null.
        return StaticCanvasCell(
            sourcePath = readString(map, "sourcePath", data, file)
                ?: readString(map, "__editorPath", data, file),
            id = readString(map, "id", data, file),
            type = type,
            x = readString(map, "x", data, file),
            y = readString(map, "y", data, file),
            w = readString(map, "w", data, file),
            h = readString(map, "h", data, file),
            rotate = readString(map, "rotate", data, file),
            shadowRadius = readString(map, "shadowRadius", data, file),
            shadowDx = readString(map, "shadowDx", data, file),
            shadowDy = readString(map, "shadowDy", data, file),
            shadowColor = readString(map, "shadowColor", data, file),
            maxWidth = readString(map, "maxWidth", data, file),
            maxHeight = readString(map, "maxHeight", data, file),
            hide = readString(map, "hide", data, file),
            paddingL = readString(map, "paddingL", data, file)
                ?: readString(map, "paddingLeft", data, file),
            paddingR = readString(map, "paddingR", data, file)
                ?: readString(map, "paddingRight", data, file),
            paddingT = readString(map, "paddingT", data, file)
                ?: readString(map, "paddingTop", data, file),
            paddingB = readString(map, "paddingB", data, file)
                ?: readString(map, "paddingBottom", data, file),
            bgUrl = readString(map, "bgUrl", data, file),
            bgUrlHeaders = readStringMap(map, "bgUrlHeaders", data, file),
            bgColor = readString(map, "bgColor", data, file),
            borderColor = readString(map, "borderColor", data, file),
            borderWidth = readString(map, "borderWidth", data, file),
            cornerRadius = buildCornerRadius(map, data, file),
            click = readString(map, "click", data, file),
            points = readString(map, "points", data, file),
            color = readString(map, "color", data, file),
            fillColor = readString(map, "fillColor", data, file),
            strokeColor = readString(map, "strokeColor", data, file),
            coverageColor = readString(map, "coverageColor", data, file),
            lineWidth = readString(map, "lineWidth", data, file),
            d = readString(map, "d", data, file),
            viewBox = readString(map, "viewBox", data, file),
            fillRule = readString(map, "fillRule", data, file),
            lineCap = readString(map, "lineCap", data, file),
            lineJoin = readString(map, "lineJoin", data, file),
            alpha = readString(map, "alpha", data, file),
            opacity = readString(map, "opacity", data, file),
            blendMode = readString(map, "blendMode", data, file),
            zIndex = readString(map, "zIndex", data, file),
            clip = readString(map, "clip", data, file),
            translateX = readString(map, "translateX", data, file),
            translateY = readString(map, "translateY", data, file),
            scaleX = readString(map, "scaleX", data, file),
            scaleY = readString(map, "scaleY", data, file),
            pivotX = readString(map, "pivotX", data, file),
            pivotY = readString(map, "pivotY", data, file),
            startAngle = readString(map, "startAngle", data, file),
            sweepAngle = readString(map, "sweepAngle", data, file),
            useCenter = readString(map, "useCenter", data, file),
            text = readString(map, "text", data, file),
            textColor = readString(map, "textColor", data, file),
            maxLines = readString(map, "maxLines", data, file),
            lineSpacing = readString(map, "lineSpacing", data, file),
            fontSize = readString(map, "fontSize", data, file),
            typeface = readString(map, "typeface", data, file),
            alignmentH = readString(map, "alignmentH", data, file),
            alignmentV = readString(map, "alignmentV", data, file),
            lineBreak = readString(map, "lineBreak", data, file),
            url = readString(map, "url", data, file),
            urlHeaders = readStringMap(map, "urlHeaders", data, file),
            scaleType = readString(map, "scaleType", data, file),
            clipPath = buildVectorSpec(map, "clipPath", data, file),
            mask = buildVectorSpec(map, "mask", data, file),
            spans = buildSpans(map, data, file),
            children = children,
        )
    }

    private fun buildCornerRadius(
        cell: Map<String, Any?>,
        data: Map<String, Any?>,
        file: File?,
    ): StaticCanvasCornerRadius? {
        // Only the inner string fields are expanded; the cornerRadius value itself must already be
        // a map in the source.
        val value = cell["cornerRadius"] ?: return null
        val map = value.toSourceMap("ReactCanvasNative cornerRadius") ?: return null
        return StaticCanvasCornerRadius(
            leftT = readString(map, "leftT", data, file),
            leftB = readString(map, "leftB", data, file),
            rightT = readString(map, "rightT", data, file),
            rightB = readString(map, "rightB", data, file),
        )
    }

    private fun buildVectorSpec(
        cell: Map<String, Any?>,
        key: String,
        data: Map<String, Any?>,
        file: File?,
    ): StaticCanvasVectorSpec? {
        val value = cell[key] ?: return null
        val map = value.toSourceMap("ReactCanvasNative $key") ?: return null
        // The source key "d" is mapped to pathData; the other keys keep their names.
        return StaticCanvasVectorSpec(
            pathData = readString(map, "d", data, file),
            viewBox = readString(map, "viewBox", data, file),
            scaleType = readString(map, "scaleType", data, file),
            fillRule = readString(map, "fillRule", data, file),
            type = readString(map, "type", data, file),
            paint = readString(map, "paint", data, file),
        )
    }

    private fun buildSpans(
        cell: Map<String, Any?>,
        data: Map<String, Any?>,
        file: File?,
    ): List<StaticCanvasSpan>? {
        // The raw value is tested before any expansion, so spans given as a template string rather
        // than a list are dropped and give null.
        val value = cell["spans"] as? List<*> ?: return null
        return value.mapIndexed { index, item ->
            val map = item.toSourceMap("ReactCanvasNative spans[$index]")
            // A span without text gets "", because StaticCanvasSpan text is not nullable here.
            StaticCanvasSpan(
                text = readString(map, "text", data, file).orEmpty(),
                color = readString(map, "color", data, file),
                textColor = readString(map, "textColor", data, file),
                bgColor = readString(map, "bgColor", data, file),
                fontSize = readString(map, "fontSize", data, file),
                typeface = readString(map, "typeface", data, file),
                baselineOffset = readString(map, "baselineOffset", data, file),
            )
        }
    }

    private fun readString(
        map: Map<String, Any?>,
        key: String,
        data: Map<String, Any?>,
        file: File?,
    ): String? {
        // A present key always gives a non-null string, possibly "", which is why the ?: fallbacks
        // in buildCell do not fire for keys that expand to nothing.
        val value = map[key] ?: return null
        val expanded = VParserBridge.expandValue(value, data, file)
        return stringify(expanded)
    }

    private fun readDouble(
        map: Map<String, Any?>,
        key: String,
        data: Map<String, Any?>,
        file: File?,
    ): Double? {
        val value = map[key] ?: return null
        val expanded = VParserBridge.expandValue(value, data, file)
        // 12 becomes 12.0, "12.5" becomes 12.5, and a boolean, map or unparsable string becomes
        // null.
        return when (expanded) {
            is Number -> expanded.toDouble()
            is String -> expanded.toDoubleOrNull()
            else -> null
        }
    }

    private fun readBoolean(
        map: Map<String, Any?>,
        key: String,
        data: Map<String, Any?>,
        file: File?,
    ): Boolean? {
        val value = map[key] ?: return null
        val expanded = VParserBridge.expandValue(value, data, file)
        // Numbers are truncated first, so 0.5 gives false and 2 gives true. Strings match "true",
        // "yes" and "on" ignoring case, and also "1". Any other string, including "false" and "0",
        // gives false rather than null.
        return when (expanded) {
            is Boolean -> expanded
            is Number -> expanded.toInt() != 0
            is String -> expanded.equals("true", true) || expanded == "1" || expanded.equals(
                "yes",
                true
            ) || expanded.equals("on", true)

            else -> null
        }
    }

    private fun readStringMap(
        cell: Map<String, Any?>,
        key: String,
        data: Map<String, Any?>,
        file: File?,
    ): Map<String, String>? {
        val value = cell[key] ?: return null
        val expanded = VParserBridge.expandValue(value, data, file)
        // Anything that does not expand to a map, such as a plain string, is ignored as null.
        val map = expanded as? Map<*, *> ?: return null
        val out = LinkedHashMap<String, String>()
        // Keys and values both go through stringify, so a null header value becomes "" and the
        // header is kept.
        map.forEach { (headerKey, headerValue) ->
            out[stringify(headerKey)] = stringify(headerValue)
        }
        // An empty header map is returned as null, so an empty map and a missing key are treated
        // the same.
        return if (out.isEmpty()) null else out
    }

    private fun stringify(value: Any?): String {
        return when (value) {
            // Null becomes "" instead of null, which every readString caller relies on for present
            // keys.
            null -> ""
            is String -> value
            is Number -> formatNumber(value)
            else -> {
                // Maps and collections are written with ValueStringifier.toParseString so that
                // structured values stay parseable downstream; other objects, such as a Boolean
                // true, fall back to toString and give "true".
                if (value is Map<*, *> || value is Collection<*>) {
                    ValueStringifier.toParseString(value)
                } else {
                    value.toString()
                }
            }
        }
    }

    private fun formatNumber(number: Number): String {
        // Integral types print without a decimal part, so 5 gives "5". BigDecimal 2.500 gives
        // "2.5", and 100 gives "100" because toPlainString does not print the 1E+2 that
        // stripTrailingZeros produces.
        return when (number) {
            is Byte, is Short, is Int, is Long -> number.toLong().toString()
            is java.math.BigDecimal -> number.stripTrailingZeros().toPlainString()
            is Float, is Double -> {
                // This double is used only for the infinity and NaN check and for the Double
                // branch. Float digits come from Float.toString, because 0.1f widened to a double
                // is 0.10000000149011612.
                val value = number.toDouble()
                // BigDecimal cannot hold infinity or NaN, so these print as "Infinity" or "NaN"
                // through toString instead.
                if (value.isInfinite() || value.isNaN()) {
                    number.toString()
                } else {
                    // The decimal is read from Float.toString or Double.toString, so 0.1 prints as
                    // "0.1" and 3.0 as "3"; toPlainString keeps 1e20 from printing in exponent form.
                    (if (number is Float) java.math.BigDecimal(number.toString())
                    else java.math.BigDecimal.valueOf(value))
                        .stripTrailingZeros()
                        .toPlainString()
                }
            }

            else -> number.toString()
        }
    }
}
