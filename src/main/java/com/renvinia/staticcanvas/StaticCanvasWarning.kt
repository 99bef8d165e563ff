/*
 * One warning with a code and a message; its node id, source path and field default to null.
 */
package com.renvinia.staticcanvas

data class StaticCanvasWarning(
    val code: String,
    val message: String,
    val nodeId: String? = null,
    val sourcePath: String? = null,
    val field: String? = null
)
