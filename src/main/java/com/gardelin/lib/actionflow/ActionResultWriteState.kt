/*
 * Four outcomes of writing a result: inserted, replaced, ignored, or skipped by policy.
 */
package com.gardelin.lib.actionflow

enum class ActionResultWriteState {
    inserted, replaced, ignored, skippedByPolicy
}
