/*
 * Describes how to pick values out of HTML as a tree of selectors, where items holds nested
 * selectors of the same type. parse returns a copy whose string fields have been resolved against
 * a data map by VParser.
 */
package com.gardelin.datasource.model

import com.gardelin.lib.vparser.VParser

data class HtmlSelector(
        val type: String?,//元素类型 ,文本 ,属性，图片？
        val action: String?,//文本：对文本做的操作
        var props: Map<String, *>? = null,//子属性的Id
        val items: List<HtmlSelector>?,//子元素
        val alias: String?,//别名
        val selector: String?,//选择器
        val isArray: String?,//是否数组
        val valueSource: String? = null,//属性元素里，属性的值对于attr属性
        val attr: String? = null//属性 元素里，属性名Id
) {
    /**
     * Only the string fields go through VParser; null fields stay null, and props and items are
     * passed on unchanged, so nested selectors are not resolved here.
     */
    fun parse(data: Map<String, Any?>): HtmlSelector {
        return copy(
                type = type?.let { VParser.parse(it, data) },
                action = action?.let { VParser.parse(it, data) },
                props = props,
                items = items,
                alias = alias?.let { VParser.parse(it, data) },
                selector = selector?.let { VParser.parse(it, data) },
                isArray = isArray?.let { VParser.parse(it, data) },
                valueSource = valueSource?.let { VParser.parse(it, data) },
                attr = attr?.let { VParser.parse(it, data) }
        )
    }

    /**
     * Prints every field, with nested items shown through their own toString.
     */
    override fun toString(): String {
        return "HtmlSelector(type=$type, action=$action, props=$props, items=$items, alias=$alias, selector=$selector, isArray=$isArray, valueSource=$valueSource, attr=$attr)"
    }
}
