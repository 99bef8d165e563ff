package com.renvinia.staticcanvas.render

import java.io.File

/**
 * One font file plus the collection index used when the file is a TTC.
 */
public data class StaticCanvasSystemFontSource(
    val file: File,
    val ttcIndex: Int,
    val isVariableDefaultInstance: Boolean = false,
)
