package com.renvinia.staticcanvas.service

import com.renvinia.staticcanvas.StaticCanvasImageAsset
import com.renvinia.staticcanvas.StaticCanvasImageResolver
import com.renvinia.staticcanvas.StaticCanvasSceneHandle
import com.renvinia.staticcanvas.render.StaticCanvasNativeRendererImpl
import java.util.Collections

/**
 * State of one initialized SDK: the renderer, the live scene handles and an image cache that
 * loads each cache key once even when several scenes ask for it at the same time. Only
 * successful loads are cached, so a failed image is tried again by the next request.
 */
internal class StaticCanvasServiceState(
  val configKey: String,
  val renderer: StaticCanvasNativeRendererImpl,
  val imageResolver: StaticCanvasImageResolver?,
) {
  val sceneHandles: MutableSet<StaticCanvasSceneHandle> = Collections.synchronizedSet(LinkedHashSet())
  private val images = HashMap<String, StaticCanvasImageAsset>()
  private val inFlight = HashMap<String, StaticCanvasInFlightImageLoad>()

  @Synchronized
  fun claimImageLoad(cacheKey: String): StaticCanvasImageLoadClaim {
    images[cacheKey]?.let { return StaticCanvasImageLoadClaim.Cached(it) }
    inFlight[cacheKey]?.let { return StaticCanvasImageLoadClaim.Join(it) }
    val load = StaticCanvasInFlightImageLoad()
    inFlight[cacheKey] = load
    return StaticCanvasImageLoadClaim.Owner(load)
  }

  fun completeImageLoad(cacheKey: String, token: StaticCanvasInFlightImageLoad, outcome: StaticCanvasImageLoadOutcome) {
    synchronized(this) {
      if (inFlight[cacheKey] === token) inFlight.remove(cacheKey)
      outcome.asset?.let { images[cacheKey] = it }
    }
    token.complete(outcome)
  }
}
