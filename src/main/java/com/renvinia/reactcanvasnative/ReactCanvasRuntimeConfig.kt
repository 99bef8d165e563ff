package com.renvinia.reactcanvasnative

import com.renvinia.staticcanvas.StaticCanvasFallbackFontLink
import com.renvinia.staticcanvas.StaticCanvasFontAsset
import com.renvinia.staticcanvas.StaticCanvasImageResolver

/** Runtime configuration installed before `ReactCanvas` builds or renders scenes. */
data class ReactCanvasRuntimeConfig(
    val fonts: List<StaticCanvasFontAsset> = emptyList(),
    val fallbackFontChain: List<StaticCanvasFallbackFontLink> = emptyList(),
    val imageResolver: StaticCanvasImageResolver? = null,
    val svgRasterizer: ReactCanvasSVGRasterizer? = null,
    val poolSize: Int = 1,
    val warmup: List<ReactCanvasWarmupRequest> = emptyList(),
    val profile: ReactCanvasRuntimeProfile = ReactCanvasRuntimeProfile.Default,
)
