/*
 * Holds the input text, its encoding name and the selector rules to apply.
 */
package com.gardelin.lib.actionflow

class SelectorParseParams : ActionParameters {
    var content: String? = null
    var encoding: String? = null
    var rules: List<SelectorRule>? = null
}
