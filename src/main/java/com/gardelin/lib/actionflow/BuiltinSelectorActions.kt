/*
 * Holds helpers for extracting text: a regex group match, parsing text into a jsoup Document
 * through a chosen charset, and running selector rules with UniversalPreciseParser. Missing inputs
 * and thrown errors become Failure results.
 */
package com.gardelin.lib.actionflow

import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.parser.Parser

internal fun matchRegexGroup(text: String, regex: String): String? {
    // An invalid pattern returns null instead of throwing, and DOT_MATCHES_ALL lets "." match
    // newlines.
    val pattern = try {
        Regex(regex, setOf(RegexOption.DOT_MATCHES_ALL))
    } catch (_: Throwable) {
        return null
    }
    val result = pattern.find(text) ?: return null
    // The first capture group is preferred, so "id=(\d+)" on "id=42" gives "42". A pattern with no
    // groups returns the whole match.
    return if (result.groupValues.size > 1) {
        result.groupValues[1]
    } else {
        result.value
    }
}

private fun String.normalizeCharsetName(): String? {
    if (this.isBlank()) return null
    val lower = lowercase()
    return when {
        lower.contains("gbk") -> "GBK"
        lower.contains("gb2312") -> "GB18030"
        else -> this
    }
}

internal fun parseDocumentWithCharset(text: String, charset: String, xml: Boolean): Document {
    val parser = if (xml) Parser.xmlParser() else Parser.htmlParser()
    val raw = charset.normalizeCharsetName()
    val charsetObj = raw?.let {
        try {
            Charset.forName(it)
        } catch (_: Throwable) {
            Charsets.UTF_8
        }
    } ?: Charsets.UTF_8
    // The text is encoded and then decoded in the same charset, and blank or unknown names use
    // UTF-8.
    val inputStream = ByteArrayInputStream(text.toByteArray(charsetObj))
    return inputStream.use {
        Jsoup.parse(it, charsetObj.name(), "", parser)
    }
}

internal fun SelectorParseParams.runSelector(xml: Boolean): ActionRunResult {
    val contentValue = content
    val rulesValue = rules
    if (contentValue == null || rulesValue == null) {
        return ActionRunResult.Failure(
            ActionFlowError.ParameterError("content/rules", "content 参数没有找到")
        )
    }
    // Any exception thrown while parsing is reported as a ParseError and is not propagated.
    return try {
        val parser = UniversalPreciseParser(contentValue, encoding, xml)
        ActionRunResult.Success(parser.parseRules(rulesValue))
    } catch (_: Throwable) {
        ActionRunResult.Failure(ActionFlowError.ParseError("程序错误"))
    }
}
