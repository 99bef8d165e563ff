/*
 * Final outcome shown to the user, each level carrying an optional message.
 */
package com.gardelin.lib.actionflow

sealed class ActionUIFinalStatus {
    data class Success(val message: String?) : ActionUIFinalStatus()

    data class Warning(val message: String?) : ActionUIFinalStatus()

    data class Error(val message: String?) : ActionUIFinalStatus()
}
