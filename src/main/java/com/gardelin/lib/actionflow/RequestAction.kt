/*
 * Performs an HTTP request described by RequestActionParams and turns the response into an
 * ActionRunResult. executeWith checks the url and sends the request through NetServices with the
 * flow's network context and scope. It then decodes the body using normalizeCharset, and for 2xx
 * statuses shapes the output by formatType through parseJson, parseXml or Base64. Other statuses,
 * bad urls and request exceptions become Failure results, but coroutine cancellation is rethrown.
 */
package com.gardelin.lib.actionflow

import android.util.Base64
import com.google.gson.Gson
import java.io.StringReader
import java.net.URL
import kotlin.coroutines.cancellation.CancellationException
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.xml.sax.InputSource

internal class RequestAction : TypedAction<RequestActionParams>(RequestActionParams::class.java) {

    val gson = Gson()

    /**
     * Null or blank names give null. A name containing gbk becomes GBK, and one containing gb2312
     * becomes GB18030; for example "GB2312" maps to "GB18030", while "UTF-8" passes through
     * unchanged.
     */
    fun normalizeCharset(charsetName: String?): String? {
        if (charsetName.isNullOrBlank()) return null
        return when {
            charsetName.contains("gbk", ignoreCase = true) -> "GBK"
            charsetName.contains("gb2312", ignoreCase = true) -> "GB18030"
            else -> charsetName
        }
    }

    /**
     * Returns Gson's generic tree of maps, lists, strings and Doubles, or null when the text is
     * not valid JSON.
     */
    fun parseJson(content: String): Any? = runCatching { gson.fromJson(content, Any::class.java) }.getOrNull()

    /**
     * Returns a one-entry map from the root tag name to its converted content, or null when
     * parsing fails or there is no root element.
     */
    fun parseXml(content: String): Map<String, Any?>? {
        val factory = DocumentBuilderFactory.newInstance().apply {
            isNamespaceAware = false
            isIgnoringComments = true
            isCoalescing = true
        }
        val doc: Document = runCatching {
            factory.newDocumentBuilder().apply {
                // External entities resolve to empty content
                setEntityResolver { _, _ -> InputSource(StringReader("")) }
            }.parse(InputSource(StringReader(content)))
        }.getOrNull() ?: return null
        val root: Element = doc.documentElement ?: return null
        return mapOf(root.tagName to xmlToObject(root))
    }

    override suspend fun executeWith(params: RequestActionParams, context: ActionRuntimeContext): ActionRunResult {
        val urlText = ActionParamUtil.toNonBlankString(params.url)
            ?: return ActionRunResult.Failure(ActionFlowError.ParameterError("url", "url is empty"))

        // Only checks that the text parses as a URL. The request itself is built from params.
        runCatching { URL(urlText) }.getOrNull()
            ?: return ActionRunResult.Failure(ActionFlowError.ParameterError("url", "URL 无效: $urlText"))

        // Any exception from the request other than cancellation becomes a FetchFailed error, with
        // a generic message when it has none.
        val response = runCatching {
            NetServices.request(
                params = params,
                net = context.flowNetContext,
                detached = context.isInScope(),
                scopeSessionId = context.executionScope,
            )
        }.getOrElse { e ->
            if (e is CancellationException) throw e
            return ActionRunResult.Failure(ActionFlowError.FetchFailed(e.message ?: "request failed"))
        }

        val bodyBytes = response.bodyBytes
        val bodyText = if (bodyBytes.isEmpty()) "" else decodeBytes(bodyBytes, normalizeCharset(response.textEncodingName))

        val status = response.statusCode
        // An empty body succeeds with null whatever formatType says, so base64 of an empty body is
        // also null.
        if (status in 200..299) {
            if (bodyText.isEmpty()) return ActionRunResult.Success(null)
            // formatType is lowercased, so "JSON" matches json, and a missing value means string.
            // Any other value tries JSON, then XML, then falls back to the raw text. Explicit json
            // or xml succeed with null on bad input.
            val formatType = params.formatType?.lowercase() ?: "string"
            val out: Any? = when (formatType) {
                "string" -> bodyText
                "json" -> parseJson(bodyText)
                "xml" -> parseXml(bodyText)
                "base64" -> Base64.encodeToString(bodyBytes, Base64.NO_WRAP)
                else -> parseJson(bodyText) ?: (parseXml(bodyText) ?: bodyText)
            }
            return ActionRunResult.Success(out)
        }

        // These are checked before the 4xx range so that 401 and 403 get their own message.
        if (status == 401 || status == 403) {
            return ActionRunResult.Failure(ActionFlowError.FetchFailed("未登录异常 ($status)"))
        }
        if (status in 400..499) {
            return ActionRunResult.Failure(ActionFlowError.FetchFailed("服务器拒绝请求 ($status)"))
        }
        if (status in 500..599) {
            return ActionRunResult.Failure(ActionFlowError.FetchFailed("目标服务器故障 ($status)"))
        }
        // Reached by any status not handled above, such as 304 or 101.
        return ActionRunResult.Failure(ActionFlowError.FetchFailed("未知 HTTP 错误: $status"))
    }
}
