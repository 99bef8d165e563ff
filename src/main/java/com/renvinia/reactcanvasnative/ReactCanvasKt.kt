/*
 * Shared helpers for the runtime: config checks run before a runtime is built, and conversion of
 * warmup requests into render requests for the bridge.
 */
package com.renvinia.reactcanvasnative

import com.renvinia.staticcanvas.StaticCanvasRenderRequest

/**
 * Zero and negative pool sizes are both rejected.
 */
internal fun validatePoolSize(config: ReactCanvasRuntimeConfig) {
  if (config.poolSize <= 0) {
    throw ReactCanvasInvalidRuntimeConfig("ReactCanvasRuntimeConfig.poolSize must be a positive integer.")
  }
}

internal fun validateConfig(config: ReactCanvasRuntimeConfig) {
  validatePoolSize(config)
}

/**
 * A Source request is built into a document now, during runtime initialization, while a Document
 * request is used as given; both copy the output width and height.
 */
internal fun ReactCanvasWarmupRequest.toRenderRequest(): StaticCanvasRenderRequest {
  return when (this) {
    is ReactCanvasWarmupRequest.Source -> {
      StaticCanvasRenderRequest(
        document = ReactCanvas.buildDocument(source, buildOptions),
        outputWidth = output.width,
        outputHeight = output.height
      )
    }
    is ReactCanvasWarmupRequest.Document -> {
      StaticCanvasRenderRequest(
        document = document,
        outputWidth = output.width,
        outputHeight = output.height
      )
    }
  }
}

internal fun ReactCanvasWarmupRequest.toWarmupRenderRequest(): StaticCanvasRenderRequest {
  return toRenderRequest()
}
