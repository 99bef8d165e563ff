/*
 * Wraps one configured canvas runtime: initialize sets up the bridge with fonts, the image
 * resolver, pool size and warmup renders, after which scenes can be created and documents
 * rendered. Created scenes are tracked in insertion order until removed or until dispose destroys
 * them and shuts the bridge down. After dispose, every create or render call throws
 * ReactCanvasRuntimeNotConfigured.
 */
package com.renvinia.reactcanvasnative

import android.content.Context

import com.renvinia.reactcanvasnative.Bridge.StaticCanvasBridge
import com.renvinia.staticcanvas.StaticCanvasDocument
import com.renvinia.staticcanvas.StaticCanvasInitializeOptions
import com.renvinia.staticcanvas.StaticCanvasRenderResult

class ReactCanvasRuntime internal constructor(
  context: Context,
  val config: ReactCanvasRuntimeConfig
) {
  val profile: ReactCanvasRuntimeProfile = config.profile
  val appContext: Context = context.applicationContext
  private val scenes = linkedSetOf<ReactCanvasScene>()
  private var disposed = false

  internal suspend fun initialize() {
    // A configured imageResolver wins; otherwise the default resolver is built with the configured
    // rasterizer or the default one.
    val resolver = config.imageResolver
      ?: DefaultImageResolver.make(config.svgRasterizer ?: DefaultImageResolver.getDefaultRasterizer())
    StaticCanvasBridge.ensureInitialized(
      appContext,
      StaticCanvasInitializeOptions(
        fonts = config.fonts,
        fallbackFontChain = config.fallbackFontChain,
        imageResolver = resolver,
        poolSize = config.poolSize,
        warmupRequests = config.warmup.map { it.toWarmupRenderRequest() }
      )
    )
  }

  private fun ensureNotDisposed() {
    if (disposed) throw ReactCanvasRuntimeNotConfigured()
  }

  suspend fun createSceneFromDocument(document: StaticCanvasDocument): ReactCanvasScene {
    ensureNotDisposed()
    val handle = StaticCanvasBridge.createScene(appContext, document)
    val scene = ReactCanvasScene(this, handle)
    scenes.add(scene)
    return scene
  }

  suspend fun render(document: StaticCanvasDocument, output: ReactCanvasRenderOutput): StaticCanvasRenderResult {
    ensureNotDisposed()
    return StaticCanvasBridge.renderDocument(
      document = document,
      width = output.width,
      height = output.height
    )
  }

  /**
   * Removing a scene that is not tracked does nothing.
   */
  fun removeScene(scene: ReactCanvasScene) {
    scenes.remove(scene)
  }

  suspend fun dispose() {
    // A second dispose returns at once, so the bridge is shut down a single time.
    if (disposed) return
    // Scenes are destroyed from a snapshot in creation order, then the set is cleared before the
    // bridge is shut down.
    val activeScenes = scenes.toList()
    for (scene in activeScenes) {
      scene.destroy()
    }
    scenes.clear()
    disposed = true
    StaticCanvasBridge.shutdown()
  }
}
