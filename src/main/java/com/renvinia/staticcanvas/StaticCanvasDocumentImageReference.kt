/*
 * Describes one image a cell needs, with its request headers and target size.
 */
package com.renvinia.staticcanvas

data class StaticCanvasDocumentImageReference(
    val cacheKey: String,
    val uri: String,
    val headers: Map<String, String>,
    val sourceField: String,
    val nodeId: String?,
    val sourcePath: String?,
    val targetWidth: Double,
    val targetHeight: Double,
)
