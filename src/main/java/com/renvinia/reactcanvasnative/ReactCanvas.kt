/*
 * Holds the single process-wide runtime and exposes document building from source objects or JSON.
 * configureRuntime must succeed before getRuntime, while building documents needs no runtime.
 */
package com.renvinia.reactcanvasnative

import android.content.Context

import com.renvinia.reactcanvasnative.Build.ReactCanvasNativeDocumentBuilder
import com.renvinia.reactcanvasnative.Source.ReactCanvasNativeSourceDocument
import com.renvinia.reactcanvasnative.Source.ReactCanvasNativeSourceParser
import com.renvinia.staticcanvas.StaticCanvasDocument

object ReactCanvas {
  private var runtime: ReactCanvasRuntime? = null
  var appContext: Context? = null
    private set

  @JvmStatic
  suspend fun configureRuntime(
    context: Context,
    config: ReactCanvasRuntimeConfig
  ): ReactCanvasRuntime {
    // A second configure call throws, even with a different config.
    if (runtime != null) throw ReactCanvasRuntimeAlreadyConfigured()
    validateConfig(config)
    appContext = context.applicationContext
    val created = ReactCanvasRuntime(context, config)
    created.initialize()
    // runtime is stored only after initialize returns, so a failed initialize leaves it null and
    // configure can be called again, though appContext is already set.
    runtime = created
    return created
  }

  @JvmStatic
  fun getRuntime(): ReactCanvasRuntime = runtime ?: throw ReactCanvasRuntimeNotConfigured()

  @JvmStatic
  fun buildDocument(
    source: ReactCanvasNativeSourceDocument,
    buildOptions: ReactCanvasBuildOptions
  ): StaticCanvasDocument = ReactCanvasNativeDocumentBuilder.buildDocument(
    source,
    buildOptions.data,
    buildOptions.baseDir
  )

  @JvmStatic
  fun buildDocumentFromJson(
    sourceJson: String,
    buildOptions: ReactCanvasBuildOptions = ReactCanvasBuildOptions()
  ): StaticCanvasDocument {
    val source = ReactCanvasNativeSourceParser.parse(sourceJson)
    return buildDocument(source, buildOptions)
  }
}
