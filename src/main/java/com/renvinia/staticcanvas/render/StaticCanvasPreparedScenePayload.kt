/*
 * Holds one document flattened into the arrays that the native scene calls take, together with its
 * cacheKey.
 */
package com.renvinia.staticcanvas.render

/**
 * As a data class it compares its IntArray and Array fields by reference in equals and hashCode,
 * not by content.
 */
data class StaticCanvasPreparedScenePayload(
  val cacheKey: String,
  val version: Int,
  val sceneWidth: Float,
  val sceneHeight: Float,
  val cornerRadius: Float,
  val dark: Boolean,
  val pixelRatioHint: Float,
  val parentIndices: IntArray,
  val orders: IntArray,
  val types: Array<String>,
  val sourcePaths: Array<String>,
  val ids: Array<String>,
  val fieldNodeIndices: IntArray,
  val fieldNames: Array<String>,
  val fieldValues: Array<String>,
  val spanNodeIndices: IntArray,
  val spanTexts: Array<String>,
  val spanColors: Array<String>,
  val spanTextColors: Array<String>,
  val spanBgColors: Array<String>,
  val spanFontSizes: Array<String>,
  val spanTypefaces: Array<String>,
  val spanBaselineOffsets: Array<String>,
)
