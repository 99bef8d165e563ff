/*
 * Describes one image fetch: its URI, headers, originating field, node and path, and target width
 * and height.
 */
package com.renvinia.staticcanvas

data class StaticCanvasImageResolveRequest(
    val uri: String,
    val headers: Map<String, String>,
    val sourceField: String,
    val nodeId: String?,
    val sourcePath: String?,
    val targetWidth: Double,
    val targetHeight: Double,
)
