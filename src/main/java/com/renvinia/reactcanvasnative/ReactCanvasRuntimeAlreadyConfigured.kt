package com.renvinia.reactcanvasnative

/** Raised when a runtime is configured while another instance is installed. */
class ReactCanvasRuntimeAlreadyConfigured : IllegalStateException(
    "ReactCanvas runtime is already configured. Call ReactCanvas.resetRuntime() before reconfiguring.",
)
