/*
 * Turns the JSON report produced for a normalized scene into typed node results, warnings and
 * summary counts, and builds font-fallback warnings. parseStrategyResult reads each node with
 * defaults for absent keys. It uses parseWarnings and parseIgnoredFields for the nested arrays,
 * and turns each ignored field into one more warning. Scene-level warnings passed in as
 * baseWarnings add to the summary's warning count but are not attached to any node.
 */
package com.renvinia.staticcanvas.render

import com.renvinia.staticcanvas.StaticCanvasStrategyNodeResult
import com.renvinia.staticcanvas.StaticCanvasStrategyResult
import com.renvinia.staticcanvas.StaticCanvasStrategySummary
import com.renvinia.staticcanvas.StaticCanvasWarning
import org.json.JSONArray
import org.json.JSONObject

/**
 * A null array yields an empty list. Entries that are not objects are dropped, missing code or
 * message become empty strings, and empty optional fields become null.
 */
fun parseWarnings(array: JSONArray?): List<StaticCanvasWarning> {
    if (array == null) return emptyList()
    return List(array.length()) { index ->
        val item = array.optJSONObject(index) ?: return@List null
        StaticCanvasWarning(
            code = item.optString("code", ""),
            message = item.optString("message", ""),
            nodeId = item.optNonEmptyString("nodeId"),
            sourcePath = item.optNonEmptyString("sourcePath"),
            field = item.optNonEmptyString("field"),
        )
    }.filterNotNull()
}

/**
 * Missing or empty entries are dropped, so the result holds only non-empty names.
 */
fun parseIgnoredFields(array: JSONArray?): List<String> {
    if (array == null) return emptyList()
    return List(array.length()) { index ->
        array.optString(index, "").takeIf { it.isNotEmpty() }
    }.filterNotNull()
}

/**
 * Gives null instead of an empty string for a missing or empty value.
 */
fun JSONObject.optNonEmptyString(key: String): String? =
    optString(key, "").takeIf { it.isNotEmpty() }

fun parseStrategyResult(
    rawJson: String?,
    baseWarnings: List<StaticCanvasWarning>,
): StaticCanvasStrategyResult {
    // With no report text, only the count of base warnings is passed on and no nodes are built.
    if (rawJson.isNullOrBlank()) {
        return StaticCanvasStrategyResult.createWithWarnings(baseWarnings.size)
    }
    // JSONObject throws JSONException on malformed text, and nothing here catches it.
    val root = JSONObject(rawJson)
    val array = root.optJSONArray("nodes") ?: JSONArray()
    val nodes = List(array.length()) { index ->
        val item = array.optJSONObject(index) ?: return@List null
        val nodeId = item.optNonEmptyString("nodeId")
        val sourcePath = item.optNonEmptyString("sourcePath")
        val ignoredFields = parseIgnoredFields(item.optJSONArray("ignoredFields"))
        // Each ignored field adds one warning tagged with this node's ids. For example, one parsed
        // warning plus two ignored fields gives three warnings.
        val warnings = parseWarnings(item.optJSONArray("warnings")) + ignoredFields.map { field ->
            StaticCanvasWarning(
                code = "unsupported_field_ignored",
                message = "Field was ignored during scene normalization.",
                nodeId = nodeId,
                sourcePath = sourcePath,
                field = field,
            )
        }
        // Absent keys fall back to neutral values: type "none", parent and first child -1, scale
        // 1, and not visible or hit-testable.
        StaticCanvasStrategyNodeResult(
            nodeKey = item.optString("nodeKey", ""),
            nodeId = nodeId,
            sourcePath = sourcePath,
            type = item.optString("type", "none"),
            parentIndex = item.optInt("parentIndex", -1),
            firstChild = item.optInt("firstChild", -1),
            childCount = item.optInt("childCount", 0),
            zIndex = item.optInt("zIndex", 0),
            order = item.optInt("order", 0),
            layoutX = item.optDouble("layoutX", 0.0),
            layoutY = item.optDouble("layoutY", 0.0),
            layoutW = item.optDouble("layoutW", 0.0),
            layoutH = item.optDouble("layoutH", 0.0),
            visualX = item.optDouble("visualX", 0.0),
            visualY = item.optDouble("visualY", 0.0),
            visualW = item.optDouble("visualW", 0.0),
            visualH = item.optDouble("visualH", 0.0),
            translateX = item.optDouble("translateX", 0.0),
            translateY = item.optDouble("translateY", 0.0),
            scaleX = item.optDouble("scaleX", 1.0),
            scaleY = item.optDouble("scaleY", 1.0),
            pivotX = item.optDouble("pivotX", 0.0),
            pivotY = item.optDouble("pivotY", 0.0),
            rotationDeg = item.optDouble("rotationDeg", 0.0),
            visible = item.optBoolean("visible", false),
            hitTestable = item.optBoolean("hitTestable", false),
            click = item.optString("click", ""),
            warnings = warnings,
            ignoredFields = ignoredFields,
        )
    }.filterNotNull()
    // For example, two base warnings plus nodes with three and zero warnings give a warningCount
    // of 5. A node counts as degraded if it has any warning, and ignored fields already produce
    // warnings.
    return StaticCanvasStrategyResult(
        summary = StaticCanvasStrategySummary(
            nodeCount = nodes.size,
            visibleNodeCount = nodes.count { it.visible },
            hitTestableNodeCount = nodes.count { it.hitTestable },
            warningCount = baseWarnings.size + nodes.sumOf { it.warnings.size },
            degradedNodeCount = nodes.count { it.warnings.isNotEmpty() || it.ignoredFields.isNotEmpty() },
        ),
        nodes = nodes,
    )
}

/**
 * Adds at most one warning per non-zero counter, so the result has zero to two entries. The counts
 * themselves are not recorded, and neither warning names a node.
 */
fun buildFallbackWarnings(
    fallbackCount: Int,
    emergencyFallbackCount: Int,
): List<StaticCanvasWarning> {
    val warnings = mutableListOf<StaticCanvasWarning>()
    if (fallbackCount > 0) {
        warnings += StaticCanvasWarning(
            code = "font_fallback_used",
            message = "One or more text runs used the configured fallback font chain.",
            field = "font",
        )
    }
    if (emergencyFallbackCount > 0) {
        warnings += StaticCanvasWarning(
            code = "font_emergency_fallback_used",
            message = "One or more text runs used the emergency fallback font.",
            field = "font",
        )
    }
    return warnings
}
