/*
 * Runs a data fetch described by a DataFetchConfig and merges the service's responses into one
 * key-value map. doRequest drops null inputs, moves to the IO dispatcher and calls _doRequest
 * through DataFetchManagerDoRequestBlock. _doRequest rejects config versions above 2, passes the
 * input to DataService in an operation context built on the merged map, then folds each response
 * into that map. Any exception becomes a failed DataResponse rather than being thrown.
 */
package com.gardelin.datasource

import com.gardelin.datasource.context.DataItemConfigOperationContext
import com.gardelin.datasource.model.DataFetchConfig
import com.gardelin.datasource.model.DataResponse
import com.gardelin.lib.operation.MultiHashMap
import com.gardelin.lib.vparser.util.ValExp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.DataService
import kotlin.math.max

object DataFetchManager {

    var enabled: Boolean = false
        private set

    /**
     * Null values are dropped from map; the request runs on the IO dispatcher.
     */
    suspend fun doRequest(map: Map<String, Any?>?, config: DataFetchConfig): DataResponse {
        val input = buildMap<String, Any> { map?.forEach { (k, v) -> if (v != null) put(k, v) } }
        return withContext(Dispatchers.IO) { DataFetchManagerDoRequestBlock(input, config)(this) }
    }

    suspend fun _doRequest(
        map: Map<String, Any>,
        config: DataFetchConfig
    ): DataResponse {
        val startTime = System.currentTimeMillis()
        if (config.version > 2) {
            //fail
            return DataResponse(
                false,
                "当前版本高于可以支持的版本", null, 0,
                System.currentTimeMillis(), startTime
            )
        }

        return try {

            // The same map is given to the context and then updated with the responses.
            val merged = MultiHashMap<String, Any?>(map)

            val ctx = DataItemConfigOperationContext(merged)
            val responses = DataService.doRequest(config.config, ctx)

            var dataTime: Long? = null
            responses.forEach {
                // Keeps the largest dataTime; the first response seeds it, and with no responses
                // endTime is used instead.
                dataTime = max(dataTime ?: it.dataTime, it.dataTime)
                // Responses without an alias merge all their entries at the top level. With an
                // alias, the data is set under that alias expression, or the alias key is removed
                // when the data is null.
                if (it.alias.isNullOrEmpty()) {
                    it.data?.apply {
                        merged.putAll(this)
                    }
                } else {
                    if (it.data != null) {
                        //这里只需要 put 数据对应的 keys
                        ValExp.set(it.alias, merged, it.data!!)
                    } else {
                        merged.remove(it.alias)
                    }
                }
            }

            val endTime = System.currentTimeMillis()

            DataResponse(
                true, null, HashMap(merged.clearAndGet()),
                dataTime ?: endTime, endTime, startTime
            )
        } catch (e: Exception) {
            DataResponse(
                false, e.localizedMessage, null, 0,
                System.currentTimeMillis(), startTime
            )
        }
    }
}
