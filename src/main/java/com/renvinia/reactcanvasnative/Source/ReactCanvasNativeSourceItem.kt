/*
 * Pairs one normalized source map with a dotted path locating it in the source tree; each access
 * to "children" or "react" rebuilds child items with paths such as parent.children[2].
 */
package com.renvinia.reactcanvasnative.Source

data class ReactCanvasNativeSourceItem(
    val raw: Map<String, Any?>,
    val sourcePath: String,
) {
    val type: String?
        get() = raw["type"]?.toString()

    val react: List<ReactCanvasNativeSourceItem>
        get() = readItems("react").orEmpty()

    /**
     * An empty children array is returned as is; react is used only when children is absent or
     * null.
     */
    fun children(): List<ReactCanvasNativeSourceItem>? = readItems("children") ?: readItems("react")

    private fun readItems(key: String): List<ReactCanvasNativeSourceItem>? {
        val value = raw[key] ?: return null
        val list = value as? List<*> ?: error("ReactCanvasNative source item $sourcePath.$key must be an array.")
        return list.mapIndexed { index, item ->
            ReactCanvasNativeSourceItem(
                raw = item.toSourceMap("ReactCanvasNative source item $sourcePath.$key[$index]"),
                sourcePath = "$sourcePath.$key[$index]",
            )
        }
    }
}
