/*
 * Parameters for hiding the loading UI; delay is kept as text.
 */
package com.gardelin.lib.actionflow

class HideLoadingActionParams : ActionParameters {
    var status: String? = null
    var message: String? = null
    var delay: String? = null
}
