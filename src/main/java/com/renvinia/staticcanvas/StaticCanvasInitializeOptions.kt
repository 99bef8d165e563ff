/*
 * Groups setup settings: fonts, a fallback font chain, an optional image resolver, a pool size,
 * warmup renders and a default typeface, each with a default value.
 */
package com.renvinia.staticcanvas

public data class StaticCanvasInitializeOptions(
    val fonts: List<StaticCanvasFontAsset> = emptyList(),
    val fallbackFontChain: List<StaticCanvasFallbackFontLink> = emptyList(),
    val imageResolver: StaticCanvasImageResolver? = null,
    val poolSize: Int = 1,
    val warmupRequests: List<StaticCanvasRenderRequest> = emptyList(),
    val defaultTypeface: String? = null,
)
