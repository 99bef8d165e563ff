/*
 * Builds the bytes and content type of an HTTP request body from request parameters, and converts
 * a DOM element into nested maps. A POST with form items gets a multipart body with a fresh
 * boundary. Any other request encodes its text body in the charset named in its Content-Type
 * header. That charset falls back to UTF-8 whenever it is absent or cannot be resolved. The XML
 * conversion recurses into child elements and merges attributes, repeated tags and text into maps,
 * lists or plain strings.
 */
package com.gardelin.lib.actionflow

import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID
import org.w3c.dom.Element
import org.w3c.dom.Node

internal fun RequestActionParams.buildRequestBody(): RequestBodySpec {
    // A null or blank method becomes GET, and the upper-casing with Locale.ROOT lets "post" match
    // the POST check below.
    val method = ActionParamUtil.toNonBlankString(method)?.uppercase(Locale.ROOT) ?: "GET"
    val form = formData.orEmpty()
    // Form items are used only for POST, so a GET that carries form data falls through to the
    // plain body path.
    if (form.isNotEmpty() && method == "POST") {
        // A new boundary is made for each body, and the same string must appear both in the parts
        // and in the content-type header.
        val boundary = "Boundary-${UUID.randomUUID()}"
        val bytes = buildMultipartBody(form, boundary)
        val contentType = "multipart/form-data; boundary=$boundary"
        return RequestBodySpec(bytes = bytes, contentType = contentType)
    }
    val body = body
    // A null or empty body yields no bytes and no content type, even when a Content-Type header is
    // set.
    if (body.isNullOrEmpty()) {
        return RequestBodySpec(bytes = null, contentType = null)
    }
    // The header key is looked up exactly as written here, and a missing entry defaults to JSON in
    // UTF-8.
    val contentType = header?.get("Content-Type") ?: "application/json; charset=utf-8"
    val charset = parseCharset(contentType)
    return RequestBodySpec(bytes = body.toByteArray(charset), contentType = contentType)
}

/**
 * Items that lack a name or data are skipped, and the whole body is built as text and then encoded
 * as UTF-8.
 */
private fun buildMultipartBody(items: List<MultipartItemModel>, boundary: String): ByteArray {
    val sb = StringBuilder()
    items.forEach { item ->
        val name = item.name ?: return@forEach
        val data = item.data ?: return@forEach
        sb.append("--").append(boundary).append("\r\n")
        if (!item.fileName.isNullOrBlank()) {
            sb.append("Content-Disposition: form-data; name=\"")
                .append(name)
                .append("\"; filename=\"")
                .append(item.fileName)
                .append("\"\r\n")
        } else {
            sb.append("Content-Disposition: form-data; name=\"")
                .append(name)
                .append("\"\r\n")
        }
        sb.append("Content-Type: ")
            .append(item.contentType)
            .append("\r\n\r\n")
            .append(data)
            .append("\r\n")
    }
    // The closing delimiter repeats the boundary with a trailing "--".
    sb.append("--").append(boundary).append("--\r\n")
    return sb.toString().toByteArray(Charsets.UTF_8)
}

private fun parseCharset(contentType: String): Charset {
    // The first segment that holds charset= is used, so "text/html; charset=GBK" gives the raw
    // name "GBK".
    val part = contentType.split(";").firstOrNull {
        it.trim().contains("charset=", ignoreCase = true)
    } ?: return Charsets.UTF_8
    val raw = part.substringAfter("=").trim()
    val normalized = raw.normalizeCharset() ?: raw
    // Illegal or unsupported names fall back to UTF-8 instead of throwing.
    return try {
        Charset.forName(normalized)
    } catch (_: Throwable) {
        Charsets.UTF_8
    }
}

// Maps GBK / GB2312 style names to charsets the JVM resolves; blank names give null.
private fun String.normalizeCharset(): String? {
    if (this.isBlank()) return null
    val lower = lowercase()
    return when {
        lower.contains("gbk") -> "GBK"
        lower.contains("gb2312") -> "GB18030"
        else -> this
    }
}

// Converts an XML element into nested maps: attributes under "@name", child tags
// as a single value or a list, and collected text under "value".
internal fun xmlToObject(element: Element): Any {
    val map = linkedMapOf<String, Any?>()
    // Children are grouped by tag name and keep the order in which each tag first appears.
    val children = linkedMapOf<String, MutableList<Any>>()
    val textBuilder = StringBuilder()
    val attrs = element.attributes
    for (i in 0 until attrs.length) {
        val attr = attrs.item(i)
        map["@${attr.nodeName}"] = attr.nodeValue
    }
    val nodes = element.childNodes
    for (i in 0 until nodes.length) {
        val node = nodes.item(i)
        when (node.nodeType) {
            Node.ELEMENT_NODE -> {
                val child = node as Element
                val tag = child.tagName
                val list = children.getOrPut(tag) { mutableListOf() }
                list.add(xmlToObject(child))
            }
            // Text and CDATA are trimmed and joined with no separator, so "a " and " b" give "ab".
            // Other node types are ignored.
            Node.TEXT_NODE, Node.CDATA_SECTION_NODE -> {
                val text = node.nodeValue?.trim().orEmpty()
                if (text.isNotEmpty()) {
                    textBuilder.append(text)
                }
            }
        }
    }
    // In a leaf, text alone returns a string and attributes alone return the map. For example, <a
    // x="1">hi</a> gives {"@x":"1","value":"hi"}.
    if (children.isEmpty()) {
        val text = textBuilder.toString()
        return when {
            map.isEmpty() -> text
            text.isEmpty() -> map
            else -> {
                map["value"] = text
                map
            }
        }
    }
    // A tag that appears once maps to its single object, while a repeated tag maps to a list.
    children.forEach { (key, list) ->
        map[key] = if (list.size == 1) list.first() else list
    }
    // The text is written after the children, so it replaces any child entry named "value".
    if (textBuilder.isNotEmpty()) {
        map["value"] = textBuilder.toString()
    }
    return map
}
