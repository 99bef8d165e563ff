/*
 * Parses the content once into a jsoup Document and applies selector rules to it or to any
 * element, returning a map from each rule's key to its extracted value. Selectors beginning with
 * "/", "./" or "(" run as XPath and all others as CSS. Rules with filters recurse through
 * parseRulesFrom, so they produce nested maps.
 */
package com.gardelin.lib.actionflow

import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

/**
 * Universal parser for XPath/CSS/Regex extraction.
 */
internal class UniversalPreciseParser(
    content: String,
    charset: String?,
    isXml: Boolean
) {
    
    private val document: Document = parseDocumentWithCharset(content, charset.orEmpty(), isXml)

    fun parseRules(rules: List<SelectorRule>): Map<String, Any> {
        return parseRulesFrom(rules, document)
    }

    fun parseRulesFrom(rules: List<SelectorRule>, element: Element): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        
        for (rule in rules) {
            // Rules without a key are skipped. A missing selector becomes blank, which matches
            // nothing.
            val key = rule.key ?: continue
            val selector = rule.selector ?: ""
            
            val elements = selectElements(selector, element)
            
            // When the regex flag is truthy, every match contributes and null extractions are
            // dropped. The key is always set, even to an empty list.
            if (ActionParamUtil.isTruthy(rule.regex)) {
                val list = mutableListOf<Any>()
                for (el in elements) {
                    extractValue(el, rule)?.let { list.add(it) }
                }
                result[key] = list
            } else {
                // Otherwise only the first match is used, with rule.transform as the fallback. The
                // key is left out when both are null.
                val first = elements.firstOrNull()
                val value = first?.let { extractValue(it, rule) } ?: rule.transform
                if (value != null) {
                    result[key] = value
                }
            }
        }
        
        return result
    }

    fun selectElements(selector: String, element: Element): List<Element> {
        if (selector.isBlank()) return emptyList()
        return try {
            // 以 "/"、"./" 或 "(" 开头的按 XPath 处理，其余按 CSS 选择器处理
            if (selector.startsWith("/") || selector.startsWith("./") || selector.startsWith("(")) {
                element.selectXpath(selector).toList()
            } else {
                element.select(selector).toList()
            }
        } catch (e: Throwable) {
            // Any Throwable from a malformed selector is treated the same as no matches.
            emptyList()
        }
    }

    fun extractValue(element: Element, rule: SelectorRule): Any? {
        // If it has sub-filters, parse them
        if (!rule.filters.isNullOrEmpty()) {
            // Filters take precedence, so attribute, replacement and prefix are ignored for this
            // element.
            return parseRulesFrom(rule.filters!!, element)
        }
        
        // "text" and "html" are reserved names. Any other name yields null when the element lacks
        // that attribute.
        val attr = rule.attribute ?: "text"
        var value = when {
            attr == "text" -> element.text()
            attr == "html" -> element.html()
            element.hasAttr(attr) -> element.attr(attr)
            else -> null
        }?.trim()
        
        // defaultValue is passed to matchRegexGroup as the pattern and is skipped when value is
        // null.
        rule.defaultValue?.let { regex ->
            value?.let { 
                value = matchRegexGroup(it, regex)
            }
        }
        
        value?.let { current ->
            value = "${rule.replacement ?: ""}$current${rule.prefix ?: ""}"
        }
        
        return value ?: rule.transform
    }
}
