/*
 * Describes one node of a fetch configuration: its type and action, the request parts (url,
 * method, query, headers, body), and nested items, requests and HTML selectors. parseRequest fills
 * the request templates from a data map and returns a resolved copy.
 */
package com.gardelin.datasource.model

import com.gardelin.lib.vparser.VParser

data class DataItemConfig(
	val type: String?,
	val action: String?,
	var props: Map<String, Any?>? = null,
	val items: List<DataItemConfig>?,
	val delay: String?,
	val params: Map<String, String>?,
	val requests: List<DataItemConfig>?,
	val url: String?,
	val queryParams: Map<String, String>?,
	val body: String?,
	val header: Map<String, String>?,
	val method: String?,
	val htmlSelectors: List<HtmlSelector>?,
	val provider: String?,
	val success: String?,
	val errorMsg: String?,
	val alias: String?,
	val result: Map<String, String>?,
	val dataTime: String?
) {

	/**
	 * Resolves only type, action, delay, url, body, method and each query and header value. Props,
	 * params, items, requests, selectors and the other fields are copied as they are.
	 */
	fun parseRequest(data: Map<String, Any?>): DataItemConfig {
		val parsedType = type?.let { VParser.parse(it, data) }
		val parsedAction = action?.let { VParser.parse(it, data) }
		val parsedDelay = delay?.let { VParser.parse(it, data) }
		val parsedUrl = url?.let { VParser.parse(it, data) }
		val parsedBody = body?.let { VParser.parse(it, data) }
		val parsedMethod = method?.let { VParser.parse(it, data) }

		// A null map stays null rather than becoming empty, and the LinkedHashMap keeps the
		// configured key order.
		val parsedQuery = queryParams?.let { rawQuery ->
			val newQuery = LinkedHashMap<String, String>(rawQuery.size)
			for ((key, value) in rawQuery) {
				val parsed = VParser.parse(value, data)
				newQuery[key] = parsed
			}
			newQuery
		}

		val parsedHeader = header?.let { rawHeader ->
			val newHeader = LinkedHashMap<String, String>(rawHeader.size)
			for ((key, value) in rawHeader) {
				val parsed = VParser.parse(value, data)
				newHeader[key] = parsed
			}
			newHeader
		}

		// Because copy leaves this instance unchanged, the same template can be resolved again
		// with different data.
		return copy(type = parsedType, action = parsedAction,
			delay = parsedDelay, url = parsedUrl, queryParams = parsedQuery,
			body = parsedBody, header = parsedHeader, method = parsedMethod)
	}
}
