package com.renvinia.reactcanvasnative.Render

/** renderer value exposed by the Android ReactCanvasNative SDK. */
object ReactCanvasNativeRenderer
