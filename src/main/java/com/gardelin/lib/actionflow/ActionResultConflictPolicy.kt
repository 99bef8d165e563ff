/*
 * Chooses whether the last or the first write of a result wins.
 */
package com.gardelin.lib.actionflow

enum class ActionResultConflictPolicy {
    lastWriteWins, firstWriteWins
}
