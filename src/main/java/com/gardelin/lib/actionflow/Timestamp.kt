/*
 * Returns the current wall-clock time in milliseconds since the Unix epoch.
 */
package com.gardelin.lib.actionflow

object Timestamp {
    fun now(): Long = System.currentTimeMillis()
}
