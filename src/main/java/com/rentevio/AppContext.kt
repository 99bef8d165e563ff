/*
 * Holds one process-wide mutable flag, enabled, which starts false.
 */
package com.rentevio

object AppContext {

    var enabled = false
}
