/*
 * Merges system parameters and caller data into one map, then, when exactly one Source is given,
 * turns it into an OkHttp request and runs it on the IO dispatcher. sourceToRequest lets the
 * source parse itself against that map before reading its config, so the map has to be built
 * first. A successful JSON-object response is checked with the source's isSuccess expression
 * against the combined data. If it passes, it is merged into the same map both flat and under the
 * source id, and requestData returns that map.
 */
package com.gardelin.datasource.net

import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gardelin.lib.vparser.VParser
import com.gardelin.lib.vparser.util.ParamsUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

object DataCenter {
    //执行请求  支持传入数据
    public suspend fun requestData(sources: List<Source>?, userData: Map<String, Any>?): Map<String, Any> {
        // User data is added after system params, so a key present in both keeps the caller's
        // value.
        val mData = HashMap<String, Any>().apply {
            this.putAll(SysParamManager.getSysParams())
            if (userData != null) {
                this.putAll(userData)
            }
        }
        if (sources.isNullOrEmpty()) {
            return mData
        }
        // With two or more sources nothing is executed and only the merged parameters are
        // returned.
        if (sources.size == 1) {
            execute(sources.get(0), mData)
        }
        return mData
    }


    private suspend fun execute(source: Source, mData: HashMap<String, Any>) {
        return withContext(Dispatchers.IO) {
            val client = CoreClient.getClient()
            val request = sourceToRequest(source, mData)
            var response: Response? = null
            try {
                response = client!!.newCall(request).execute()
                if (response.isSuccessful) {
                    //请求网络成功

                    val bodyData = response.body?.string()
                    if (bodyData != null) {
                        val type = object : TypeToken<Map<String, Any>>() {}.type
                        val backData = Gson().fromJson<Map<String, Any>>(bodyData, type)

                        if (backData != null) {
                            //执行 isSuccess 表达式
                            val allData = HashMap<String, Any>(mData)
                            allData.putAll(backData)
                            allData.put(source.id, backData)
                            if (!source.isSuccess.isNullOrBlank()) {

                                val isSuccessBoolean = ParamsUtil.isTrue(
                                    VParser.parse(
                                        source.isSuccess,
                                        allData
                                    )
                                )
                                if (!isSuccessBoolean) {
                                    //判断失败的情况下 throw excpeiton 外面报错
                                    throw Exception("接口数据判断失败：" + source.isSuccess)
                                }
                            }
                            mData.putAll(backData)
                            mData.put(source.id, backData)
                        }
                    }
                } else {
                    //请求网络出错
                    throw Exception("网络请求失败")

                }
            } catch (exception: Exception) {
                // Every failure, including the isSuccess exception thrown above, is logged and
                // rethrown with the same generic network-failure message.
                exception.printStackTrace()
                Log.e("requestData", "request: " + request)
                Log.e("requestData", "response: " + response)
                throw Exception("网络请求失败")
            } finally {
                // Closing in finally releases the response on success and on every thrown path.
                response?.close()
            }

        }
    }

    public fun sourceToRequest(source: Source, userData: Map<*, *>?): Request {
        // The source is handed the merged data before any config field is read below.
        source.parse(userData)
        var requestBody: RequestBody? = null
        val builder = Request.Builder()
            //设置链接
            .url(source.config.url)
        // binary takes priority over fdata; when both are null the body stays null, which OkHttp
        // requires for GET, while methods such as POST need a body.
        if (source.config.binary != null) {
            val binaryBytes = Base64.decode(source.config.binary, Base64.DEFAULT)
            requestBody = binaryBytes.toRequestBody()
        } else if (source.config.fdata != null) {
            //根据fdata 的不同  设置content type
            if (isJsonStr(source.config.fdata!!)) {
                // Example: {"a":1} gets the JSON type, a=1&b=2 gets the form type, and any other
                // text is sent without a Content-Type header.
                builder.header("Content-Type", "application/json")
            } else if (source.config.fdata!!.contains("=")) {
                builder.header("Content-Type", "application/x-www-form-urlencoded")
            }
            requestBody = source.config.fdata!!.toRequestBody()
        }
        //设置method 以及 requesyBody
        builder.method(source.config.method, requestBody)
        //设置header
        if (source.config.header != null) {
            // Config headers are applied last with header(), so they replace any Content-Type
            // chosen above.
            source.config.header?.forEach {
                builder.header(it.key, it.value)
            }
        }
        return builder.build()
    }


    /**
     * Only the trimmed ends are checked: " [1,2] " is true, "{a" is false, and blank input is
     * false; the content itself is never parsed.
     */
    private fun isJsonStr(str: String): Boolean {
        if (!str.isBlank()) {

            val trimStr = str.trim()
            if (trimStr.startsWith("{") && trimStr.endsWith("}") ||
                (trimStr.startsWith("[") && trimStr.endsWith("]"))
            ) {
                return true
            }
        }
        return false
    }
}
