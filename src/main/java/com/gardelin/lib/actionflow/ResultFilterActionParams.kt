/*
 * Names of the results to keep; an empty list removes them all.
 */
package com.gardelin.lib.actionflow

class ResultFilterActionParams : ActionParameters {
    var keys: List<String> = emptyList()
}
