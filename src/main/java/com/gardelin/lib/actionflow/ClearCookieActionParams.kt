/*
 * Parameters that hold the nullable pattern read by ClearCookieAction.
 */
package com.gardelin.lib.actionflow

class ClearCookieActionParams : ActionParameters {
    var pattern: String? = null
}
