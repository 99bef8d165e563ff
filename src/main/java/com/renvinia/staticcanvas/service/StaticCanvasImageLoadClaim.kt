package com.renvinia.staticcanvas.service

import com.renvinia.staticcanvas.StaticCanvasImageAsset

/**
 * What claimImageLoad hands back for one cache key: a cached asset, the duty to load it (the
 * token goes back into completeImageLoad), or a load already running that the caller awaits.
 */
internal sealed interface StaticCanvasImageLoadClaim {
  data class Cached(val asset: StaticCanvasImageAsset) : StaticCanvasImageLoadClaim

  data class Owner(val token: StaticCanvasInFlightImageLoad) : StaticCanvasImageLoadClaim

  data class Join(val load: StaticCanvasInFlightImageLoad) : StaticCanvasImageLoadClaim
}
