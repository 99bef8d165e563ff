/*
 * Runs declarative data-request configs and turns each into a DataResponse that carries a result
 * map, an alias and timing. doRequest evaluates the config's params against the caller's scope and
 * builds a working scope from them. It then dispatches on the parsed type. Leaf types (provider,
 * api, html) merge fetched data into that scope. Composite types (op, concurrent, sequential) call
 * doRequest recursively and merge the children's responses through handleResponseList. HTTP
 * fetches go through executeRequest using the shared client, and provider fetches go through the
 * shared providers list.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gardelin.datasource.DataFetchManager
import com.gardelin.datasource.context.DataItemConfigOperationContext
import com.gardelin.datasource.context.HtmlSelectorConfigOperationContext
import com.gardelin.datasource.model.DataItemConfig
import com.gardelin.datasource.model.DataResponse
import com.gardelin.datasource.model.HtmlSelector
import com.gardelin.datasource.model.ProviderItem
import com.gardelin.datasource.net.CoreClient
import com.gardelin.datasource.provider.DataProvider
import com.gardelin.lib.operation.MultiHashMap
import com.gardelin.lib.vparser.VParser
import com.gardelin.lib.vparser.util.ParamsUtil
import com.gardelin.lib.vparser.util.ValExp
import java.io.IOException
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

object DataService {
    /**
     * Mutable and nullable; executeRequest calls it through a safe call, so a null client yields
     * no response and ends in an IOException.
     */
    var client: OkHttpClient? = CoreClient.getClient()

    /**
     * requestProvider asks these in list order and takes the first non-null answer; an empty list
     * means no provider data.
     */
    val providers = ArrayList<DataProvider>()

    /**
     * Picks a media type by shape of the body: "{"a":1}" gives JSON, "a=1&b=2" gives form
     * encoding, while "a=1" alone falls to text/plain because both '=' and '&' are required.
     */
    private fun contentType(body: String): String {
        return if (body.trim().startsWith("{") && body.trim().endsWith("}")) {
            "application/json; charset=utf-8"
        } else if (body.contains("=") && body.contains("&")) {
            "application/x-www-form-urlencoded; charset=utf-8"
        } else {
            "text/plain; charset=utf-8"
        }
    }

    suspend fun doRequest(data: DataItemConfig, operateContext: DataItemConfigOperationContext): List<DataResponse> {
        return withContext(Dispatchers.IO) {
            debugLog("# doRequest # " + data.type)
            val start = System.currentTimeMillis()

            // 将参数进行运算转换
            val rawParams: MutableMap<String, Any?>? = data.params?.let { param ->
                val newParam = mutableMapOf<String, Any?>()
                for ((k, v) in param) {
                    // Each value is evaluated against the caller's scope only, so one param cannot
                    // refer to a sibling param in the same map.
                    val newV = VParser.parseObj(v, operateContext.scope)
                    newParam[k] = newV
                }
                newParam
            }
            // All response data of this call is written into this scope, and nested requests get a
            // context built on it.
            val scope = MultiHashMap(rawParams ?: emptyMap(), operateContext.scope)
            // 使用新的参数传递上下文
            val context = DataItemConfigOperationContext(scope)
            // Only the type, requests and request fields come from the parsed copy; alias, result,
            // dataTime and delay are read from the raw config further down.
            val dataParsed = data.parseRequest(scope)

            var dataTime: Long? = null

            // 延时属性
            data.delay?.let { delay ->
                delay.toLongOrNull()?.let { delayVal ->
                    if (delayVal > 0) {
                        delay(delayVal)
                    }
                }
            }

            // Throws on the first failed child. Otherwise keeps the largest child dataTime
            // (children at 100 and 250 give 250). A child with an alias is stored at that key, and
            // null data removes the key. A child without an alias is merged at top level, so later
            // children overwrite earlier keys.
            fun handleResponseList(dataResponseList: List<DataResponse>) {
                for (item in dataResponseList) {
                    if (!item.success) {
                        throw Exception(item.errorMsg ?: "数据请求失败")
                    }

                    // 检查最大dataTime
                    dataTime = if (dataTime != null) maxOf(dataTime!!, item.dataTime) else  item.dataTime

                    val data = item.data
                    val dataKey = item.alias
                    if (dataKey != null && dataKey.isNotEmpty()) {
                        if (data != null) {
                            ValExp.set(dataKey, scope, data)
                        } else {
                            scope.remove(dataKey)
                        }
                    } else {
                        if (data != null) {
                            scope.putAll(data)
                        }
                    }
                }
            }

            try {
                // 请求并写入响应参数
                when (dataParsed.type?.lowercase()) {
                    "provider" -> {
                        // Replaces dataTime with the provider's time, which is null when no
                        // provider answered; in that case the scope is left unchanged.
                        val dataResponse = requestProvider(dataParsed)
                        dataTime = dataResponse?.dataTime
                        if (dataResponse != null) {
                            val dict = dataResponse.data
                            if (dict != null) {
                                scope.putAll(dict)
                            }
                        }
                    }

                    "op" -> {
                        // Each operation result is cast to DataItemConfig and run in turn. The
                        // first failure aborts the loop.
                        val result = ArrayList<DataResponse>()
                        context.toModel(dataParsed)?.let { model ->
                            val opResult = context.runOperation(model)

                            if (opResult != null) {
                                for (item in opResult) {
                                    val opItemDataResponseList = doRequest(item as DataItemConfig, context)
                                    val dataResponse = opItemDataResponseList.firstOrNull { !it.success }
                                    if (dataResponse != null) {
                                        throw Exception(dataResponse.errorMsg ?: "数据请求失败")
                                    }
                                    result.addAll(opItemDataResponseList)
                                }
                            }
                            // Returns the children's own responses directly, skipping this
                            // config's alias, result and dataTime handling. When toModel gives
                            // null, control falls through to the normal response below.
                            return@withContext result
                        }
                    }

                    "concurrent" -> {
                        if (dataParsed.requests != null) {
                            // coroutineScope waits for every child; if one throws, its siblings
                            // are cancelled and the exception propagates.
                            coroutineScope {
                                val jobs = dataParsed.requests.map { item ->
                                    async(Dispatchers.IO) {
                                        doRequest(item, context)
                                    }
                                }
                                // 等待所有请求完成
                                val results: List<List<DataResponse>> = jobs.awaitAll()
                                // Results are merged in request order after all children finish,
                                // so key overwrites do not depend on which child completed first.
                                for (innerList in results) {
                                    handleResponseList(innerList)
                                }
                            }
                        }
                    }

                    "sequential" -> {
                        if (dataParsed.requests != null) {
                            for (item in dataParsed.requests) {
                                // Each child's output is merged into the scope before the next
                                // child starts.
                                handleResponseList(doRequest(item, context))
                            }
                        }
                    }

                    "api" -> {
                        // The whole parsed JSON object, or the {"data": body} fallback, is merged
                        // at top level.
                        val dict = requestAPI(dataParsed)
                        scope.putAll(dict)
                    }

                    "html" -> {
                        val html = requestHtml(dataParsed, context.scope)
                        scope.putAll(html)
                    }

                    else -> throw Exception("不支持的类型")
                }
            } catch (e: Exception) {
                // Logged and rethrown unchanged, so the caller still sees the failure.
                e.printStackTrace()
                throw e
            }

            val end = System.currentTimeMillis()

            // outScope属性
            var outScopeKey: String? = null
            // The alias is evaluated only after the request has run.
            if (data.alias != null) {
                VParser.parse(data.alias, context.scope)?.let {
                    outScopeKey = it
                }
            }

            // result属性（赋值后对scope重新运算）
            val resultProp: Map<String, Any?> = data.result?.let { result ->
                val newResult = mutableMapOf<String, Any?>()
                // With an explicit result map, each expression is evaluated to build the returned
                // data.
                for ((k, v) in result) {
                    val newV = VParser.parseObj(v, context.scope)
                    newResult[k] = newV
                }
                newResult
            } ?: HashMap(scope.clearAndGet())

            // Precedence for the reported time: the config's dataTime expression parsed as a Long,
            // then the largest child or provider time, then the finish timestamp. An expression
            // giving "abc" parses to null and falls through.
            var requestDataTime: Long? = null
            if (data.dataTime != null) {
                requestDataTime = VParser.parse(data.dataTime, context.scope)?.toLongOrNull()
            }

            if (requestDataTime == null) {
                requestDataTime = dataTime ?: end
            }

            val item = DataResponse(
                true, null,
                data = resultProp,
                dataTime = requestDataTime,
                finishTime = end,
                startTime = start,
                alias = outScopeKey,
            )

            return@withContext arrayListOf(item)
        }
    }

    fun debugLog(log: String) {
        if (DataFetchManager.enabled) {
            println("DataService ## " + log)
        }
    }

    /**
     * A null or empty body gives an empty map. A JSON object becomes the map. Anything else, such
     * as a JSON array or plain text, fails the Map parse and is wrapped as {"data": body}.
     */
    private suspend fun requestAPI(data: DataItemConfig): Map<String, Any?> {
        return withContext(Dispatchers.IO) {
            val resp = executeRequest(data)
            if (resp.isNullOrEmpty()) {
                return@withContext emptyMap()
            }
            val gson = Gson()
            val parsedObj = try {
                gson.fromJson(resp, object : TypeToken<Map<String, Any?>>() {}.type) as? Map<String,Any?>
            } catch (e: Exception) {
                null
            }
            return@withContext parsedObj ?: mapOf("data" to resp)
        }
    }

    /**
     * Returns an empty map when there is no body or no selectors. Otherwise returns a copy of the
     * caller scope holding the selected values, and doRequest merges all of it back.
     */
    private suspend fun requestHtml(data: DataItemConfig, scope: Map<String, Any?>): Map<String, Any?> {
        return withContext(Dispatchers.IO) {
            val resp = executeRequest(data)
            if (resp.isNullOrEmpty() || data.htmlSelectors == null) {
                return@withContext emptyMap()
            }
            val doc: Document = Jsoup.parse(resp)
            val mutableScope = MultiHashMap(scope)
            val context = HtmlSelectorConfigOperationContext(mutableScope)
            for (item in data.htmlSelectors) {
                // 解析参数并运行操作
                val selectors: MutableList<HtmlSelector> = mutableListOf<HtmlSelector>()
                // A selector config that resolves to an operation is replaced by the HtmlSelector
                // items that operation yields; any other config is used as given.
                val parsedItem = item.parse(context.scope)
                val model = context.toModel(parsedItem)
                if (model != null) {
                    context.runOperation(model)?.let { selectors.addAll(it.filterIsInstance<HtmlSelector>()) }
                } else {
                    // 未定义操作直接使用
                    selectors.add(parsedItem)
                }

                for (es in selectors) {
                    // Only the "selector" type is handled; other types are ignored.
                    when (es.type?.lowercase()) {
                        "selector" -> {
                            val value: Any
                            // An entry without a selector is skipped.
                            val selector: String = es.selector?: continue
                            val isArray = ParamsUtil.isTrue(VParser.parseObj(es.isArray, context.scope))
                            val dataKey = es.alias
                            if (isArray) {
                                val elements = doc.select(selector)
                                debugLog("htmlSelector## $selector  es.count = ${elements.size}")
                                // Array mode gives one string per match and an empty list when
                                // nothing matches. An unknown valueSource or a missing attr name
                                // gives "" for each element.
                                value = ArrayList(elements.map { e: org.jsoup.nodes.Element ->
                                    val elementValue = when (es.valueSource) {
                                        "text" -> e.text()
                                        "attr" -> if (es.attr != null) e.attr(es.attr) else ""
                                        else -> ""
                                    }
                                    debugLog("htmlSelector## es.value = $elementValue")
                                    return@map elementValue
                                })
                            } else {
                                // Single mode reads only the first match and gives "" when nothing
                                // matches.
                                val firstMatch = doc.selectFirst(selector)
                                value = if (firstMatch == null) {
                                    ""
                                } else {
                                    when (es.valueSource) {
                                        "text" -> firstMatch.text()
                                        "attr" -> if (es.attr != null) firstMatch.attr(es.attr) else ""
                                        else -> ""
                                    }
                                }
                            }

                            debugLog("htmlSelector## alias = $dataKey value=$value")
                            // Stored under the alias in the copied scope, so later selector
                            // entries see earlier values.
                            ValExp.set(dataKey, mutableScope, value)
                        }
                    }
                }
            }
            return@withContext mutableScope
        }
    }

    private suspend fun requestProvider(data: DataItemConfig): DataResponse? {
        return withContext(Dispatchers.IO) {
            // Without a provider name no provider is asked and the result is null.
            if (data.provider != null) {
                val providerItem = ProviderItem(
                    data.provider,
                    data.queryParams,
                    data.header
                )
                for (dataProvider in providers) {
                    val item = dataProvider.fetchData(providerItem)
                    if (item != null) {
                        return@withContext item
                    }
                }
            }
        return@withContext null
        }
    }

    /**
     * Blocking call that returns the raw body text. It throws IllegalArgumentException for a
     * missing or unparseable URL and IOException for a failed or non-2xx response. The method
     * defaults to GET.
     */
    private fun executeRequest(data: DataItemConfig): String? {
        var requestBody: RequestBody? = null
        val body = data.body
        if (body != null) {
            requestBody = body.toRequestBody(contentType(body).toMediaTypeOrNull())
        }

        val urlStr = data.url
        requireNotNull(urlStr) { throw IllegalArgumentException("URL cannot be null") }
        // An unparseable URL leaves url null, skips the query params and ends in the
        // IllegalArgumentException below.
        var url: HttpUrl? = urlStr.toHttpUrlOrNull()
        if (url != null) {
            data.queryParams?.let { params ->
                for ((k, v) in params) {
                    // Each entry is appended as a query parameter by rebuilding the URL, with
                    // OkHttp doing the encoding.
                    url = url!!
                        .newBuilder()
                        .addQueryParameter(k, v)
                        .build()
                }
            }
        }

        url?.let {
            val request = Request.Builder()
                .url(it)
                .method(data.method ?: "GET", requestBody)
            data.header?.let { header ->
                for ((k, v) in header) {
                    request.addHeader(k, v)
                }
            }
            val response = client?.newCall(request.build())?.execute()
            // A missing response or a non-2xx status closes the response and throws IOException.
            if (response == null || !response.isSuccessful) {
                response?.close()
                throw IOException("Unexpected code $response")
            }
            // Reading the body as a string consumes and closes it; a missing body gives null.
            return response.body?.string()
        } ?: throw IllegalArgumentException("URL cannot be null")
    }
}
