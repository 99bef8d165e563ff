package com.renvinia.reactcanvasnative

/** Runtime profile kept on the runtime; only the default exists. */
enum class ReactCanvasRuntimeProfile {
    Default,
}
