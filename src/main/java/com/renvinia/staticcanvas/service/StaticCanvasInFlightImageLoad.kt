/*
 * Lets any number of coroutines await one image load's single outcome, delivered once through
 * complete.
 */
package com.renvinia.staticcanvas.service

import kotlinx.coroutines.CompletableDeferred

internal class StaticCanvasInFlightImageLoad {
  private val deferred = CompletableDeferred<StaticCanvasImageLoadOutcome>()

  suspend fun await(): StaticCanvasImageLoadOutcome {
    return deferred.await()
  }

  fun complete(outcome: StaticCanvasImageLoadOutcome) {
    // Only the first outcome is kept; later completions are ignored.
    deferred.complete(outcome)
  }
}
