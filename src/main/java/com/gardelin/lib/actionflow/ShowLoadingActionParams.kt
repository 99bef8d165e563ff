/*
 * progress is text that ShowLoadingAction parses as an integer percentage.
 */
package com.gardelin.lib.actionflow

/** ShowLoadingAction 参数 */
class ShowLoadingActionParams : ActionParameters {
    var progress: String? = null
}
