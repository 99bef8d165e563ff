/*
 * Declares an empty object with no members or state.
 */
package com.renvinia.reactcanvasnative.Testing

object ReactCanvasNativeTesting
