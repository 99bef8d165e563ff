/*
 * Holds resolved image assets together with the resource warnings collected alongside them.
 */
package com.renvinia.staticcanvas

data class StaticCanvasResolvedImages(
    val assets: List<StaticCanvasImageAsset>,
    val warnings: List<StaticCanvasResourceWarning>,
)
