/*
 * Holds the optional message that ErrorAction reports; null becomes empty.
 */
package com.gardelin.lib.actionflow

class ErrorActionParams : ActionParameters {
    var errorMsg: String? = null
}
