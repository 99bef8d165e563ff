package com.renvinia.reactcanvasnative

import com.renvinia.staticcanvas.StaticCanvasRenderRequest

/**
 * poolSize must be at least 1; zero and negative values are rejected.
 */
internal fun validatePoolSize(config: ReactCanvasRuntimeConfig) {
  if (config.poolSize <= 0) {
    throw ReactCanvasInvalidRuntimeConfig("ReactCanvasRuntimeConfig.poolSize must be a positive integer.")
  }
}

internal fun validateConfig(config: ReactCanvasRuntimeConfig) {
  validatePoolSize(config)
}

internal fun ReactCanvasWarmupRequest.toRenderRequest(): StaticCanvasRenderRequest {
  return when (this) {
    is ReactCanvasWarmupRequest.Source -> {
      StaticCanvasRenderRequest(
        document = ReactCanvas.buildDocument(source, buildOptions),
        profile = output.profile(),
        preset = output.preset()
      )
    }
    is ReactCanvasWarmupRequest.Document -> {
      StaticCanvasRenderRequest(
        document = document,
        profile = output.profile(),
        preset = output.preset()
      )
    }
  }
}

/**
 * Warmup requests use the same conversion as ordinary render requests.
 */
internal fun ReactCanvasWarmupRequest.toWarmupRenderRequest(): StaticCanvasRenderRequest {
  return toRenderRequest()
}
