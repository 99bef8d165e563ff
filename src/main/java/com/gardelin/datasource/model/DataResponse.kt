/*
 * Holds one fetch result: success flag, optional error text, result map, three timestamps and
 * optional alias.
 */
package com.gardelin.datasource.model

data class DataResponse(
        val success: Boolean, val errorMsg: String?, val data: Map<String, Any?>?,
        var dataTime: Long, val finishTime: Long, val startTime: Long,
        val alias: String? = null
) {
    /**
     * Leaves dataTime out of the printed text.
     */
    override fun toString(): String {
        return "DataResponse(success=$success, errorMsg=$errorMsg, data=$data, finishTime=$finishTime, startTime=$startTime, alias=$alias)"
    }
}
