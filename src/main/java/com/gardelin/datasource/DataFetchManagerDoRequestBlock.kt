/*
 * Holds the null-free input map and the config, and on invoke runs DataFetchManager._doRequest
 * with them in the caller's coroutine.
 */
package com.gardelin.datasource

import com.gardelin.datasource.model.DataFetchConfig
import com.gardelin.datasource.model.DataResponse
import kotlinx.coroutines.CoroutineScope

internal class DataFetchManagerDoRequestBlock(
    private val map: Map<String, Any>,
    private val config: DataFetchConfig
) {
    suspend operator fun invoke(scope: CoroutineScope): DataResponse {
        return DataFetchManager._doRequest(map, config)
    }
}
