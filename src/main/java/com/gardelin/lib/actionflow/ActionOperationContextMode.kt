/*
 * Two modes, serial or concurrent, for an action operation context.
 */
package com.gardelin.lib.actionflow

enum class ActionOperationContextMode {
    serial, concurrent
}
