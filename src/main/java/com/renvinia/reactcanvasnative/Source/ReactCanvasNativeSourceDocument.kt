package com.renvinia.reactcanvasnative.Source

/** Parsed ReactCanvas source JSON as plain maps and lists (scene, data, cells). */
data class ReactCanvasNativeSourceDocument(
    val raw: Map<String, Any?>,
)
