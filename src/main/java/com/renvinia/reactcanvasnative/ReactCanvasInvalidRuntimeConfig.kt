/*
 * Thrown by config validation, for example for a non-positive pool size.
 */
package com.renvinia.reactcanvasnative

class ReactCanvasInvalidRuntimeConfig(message: String) : IllegalArgumentException(message)
