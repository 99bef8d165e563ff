/*
 * Lifecycle states of a detached task, from queued to a final state.
 */
package com.gardelin.lib.actionflow

enum class DetachTaskStatus {
    queued, running, success, failed, cancelled
}
