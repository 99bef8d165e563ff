/*
 * Result of one image load: an optional asset and an optional warning code.
 */
package com.renvinia.staticcanvas.service

import com.renvinia.staticcanvas.StaticCanvasImageAsset

internal data class StaticCanvasImageLoadOutcome(
  val asset: StaticCanvasImageAsset? = null,
  val warningCode: String? = null,
)
