/*
 * Declares the JNI entry points of the staticcanvas_android native library as static methods, so
 * Java callers can call them directly. A renderer handle from nativeCreateRenderer is passed to
 * every other call. Fonts, the default typeface, the fallback chain and image assets are
 * registered against that handle. A scene travels as flattened arrays: it is either rendered in
 * one call, or turned into a scene handle that can be updated, rendered repeatedly and destroyed.
 */
package com.renvinia.staticcanvas.render

import android.graphics.Bitmap

object StaticCanvasNativeBindings {
  /**
   * Every external method depends on the native library, so it is loaded in the object
   * initializer, which runs before any member is first used.
   */
  init {
    System.loadLibrary("staticcanvas_android")
  }

  /**
   * The returned Long is an opaque handle, and nativeDestroyRenderer takes it back.
   */
  @JvmStatic external fun nativeCreateRenderer(rendererConfig: Int): Long
  @JvmStatic external fun nativeDestroyRenderer(renderer: Long)

  @JvmStatic external fun nativeRegisterFont(renderer: Long, family: String, weight: Int, data: ByteArray)
  /**
   * Takes a file descriptor with an offset and length instead of a byte array, so the font bytes
   * can sit inside a larger file.
   */
  @JvmStatic external fun nativeRegisterFontFd(renderer: Long, family: String, weight: Int, fd: Int, offset: Long, length: Long)
  @JvmStatic external fun nativeSetDefaultTypeface(renderer: Long, typeface: String)
  @JvmStatic external fun nativeRegisterFallbackFontChain(renderer: Long, fallbackFonts: Array<String>)
  @JvmStatic external fun nativeRegisterImageAsset(renderer: Long, id: String, width: Int, height: Int, stride: Int, pixels: ByteArray)

  /**
   * Per-node arrays share one index per node. Field rows point to their node through
   * fieldNodeIndices, and span rows through spanNodeIndices. Span styles such as font size and
   * baseline offset arrive as strings.
   */
  @JvmStatic external fun nativeCreateSceneHandle(
    renderer: Long,
    version: Int,
    sceneWidth: Float,
    sceneHeight: Float,
    cornerRadius: Float,
    dark: Boolean,
    pixelRatioHint: Float,
    parentIndices: IntArray,
    orders: IntArray,
    types: Array<String>,
    sourcePaths: Array<String>,
    ids: Array<String>,
    fieldNodeIndices: IntArray,
    fieldNames: Array<String>,
    fieldValues: Array<String>,
    spanNodeIndices: IntArray,
    spanTexts: Array<String>,
    spanColors: Array<String>,
    spanTextColors: Array<String>,
    spanBgColors: Array<String>,
    spanFontSizes: Array<String>,
    spanTypefaces: Array<String>,
    spanBaselineOffsets: Array<String>,
  ): Long

  /**
   * Takes the same scene arrays as creation, plus optional dirtyNodeIndices and dirtyOrders, which
   * may be null.
   */
  @JvmStatic external fun nativeUpdateSceneHandle(
    renderer: Long,
    sceneHandle: Long,
    version: Int,
    sceneWidth: Float,
    sceneHeight: Float,
    cornerRadius: Float,
    dark: Boolean,
    pixelRatioHint: Float,
    parentIndices: IntArray,
    orders: IntArray,
    types: Array<String>,
    sourcePaths: Array<String>,
    ids: Array<String>,
    fieldNodeIndices: IntArray,
    fieldNames: Array<String>,
    fieldValues: Array<String>,
    spanNodeIndices: IntArray,
    spanTexts: Array<String>,
    spanColors: Array<String>,
    spanTextColors: Array<String>,
    spanBgColors: Array<String>,
    spanFontSizes: Array<String>,
    spanTypefaces: Array<String>,
    spanBaselineOffsets: Array<String>,
    dirtyNodeIndices: IntArray?,
    dirtyOrders: IntArray?,
  )

  /**
   * Takes both the renderer and the scene handle, matching the pair used to render the scene.
   */
  @JvmStatic external fun nativeDestroySceneHandle(renderer: Long, sceneHandle: Long)

  /**
   * Renders straight from the scene arrays without a scene handle, and takes a cacheKey along with
   * the output size, transform and clips.
   */
  @JvmStatic external fun nativeRenderPreparedBitmap(
    renderer: Long,
    version: Int,
    sceneWidth: Float,
    sceneHeight: Float,
    cornerRadius: Float,
    dark: Boolean,
    pixelRatioHint: Float,
    parentIndices: IntArray,
    orders: IntArray,
    types: Array<String>,
    sourcePaths: Array<String>,
    ids: Array<String>,
    fieldNodeIndices: IntArray,
    fieldNames: Array<String>,
    fieldValues: Array<String>,
    spanNodeIndices: IntArray,
    spanTexts: Array<String>,
    spanColors: Array<String>,
    spanTextColors: Array<String>,
    spanBgColors: Array<String>,
    spanFontSizes: Array<String>,
    spanTypefaces: Array<String>,
    spanBaselineOffsets: Array<String>,
    cacheKey: String,
    widthPx: Int,
    heightPx: Int,
    transform: DoubleArray,
    clipIndices: IntArray,
    clipTags: Array<String>,
  ): Bitmap

  /**
   * Renders a scene already held by the handle, so only the output size, transform and clips are
   * sent.
   */
  @JvmStatic external fun nativeRenderSceneHandleBitmap(
    renderer: Long,
    sceneHandle: Long,
    widthPx: Int,
    heightPx: Int,
    transform: DoubleArray,
    clipIndices: IntArray,
    clipTags: Array<String>,
  ): Bitmap
}
