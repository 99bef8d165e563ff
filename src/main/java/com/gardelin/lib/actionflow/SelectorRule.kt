/*
 * One extraction rule built from a selector, attribute and text options. filters nests further
 * rules of the same shape.
 */
package com.gardelin.lib.actionflow

class SelectorRule {
    var key: String? = null
    var selector: String? = null
    var attribute: String? = null
    var regex: String? = null
    var transform: String? = null
    var replacement: String? = null
    var prefix: String? = null
    var defaultValue: String? = null
    var filters: List<SelectorRule>? = null
}
