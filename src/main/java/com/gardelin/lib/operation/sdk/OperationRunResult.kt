/*
 * Pairs the outputs of one run with the data map the context ended up holding.
 */
package com.gardelin.lib.operation.sdk

import com.google.gson.Gson

data class OperationRunResult(
    val outputs: List<Any?>,
    val originData: Map<String, Any?>
) {
    private val gson = Gson()

}
