package com.renvinia.reactcanvasnative

/** Raised when callers use ReactCanvas before runtime configuration. */
class ReactCanvasRuntimeNotConfigured : IllegalStateException(
    "ReactCanvas runtime is not configured. Call ReactCanvas.configureRuntime(context, config) first.",
)
