/*
 * Parameters for the log action; log holds the message text.
 */
package com.gardelin.lib.actionflow

class LogActionParams : ActionParameters {
    var log: String? = null
}
