package com.base.framework.helper

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

abstract class SimpleRecycleViewRefreshLoadWrapperV2<T>(private val context: Context?, private val scope: CoroutineScope = GlobalScope) : RecycleViewRefreshLoadWrapperV2<List<T>, T>(context, scope) {

    /**
     * Settable only inside this class; checkLastPage compares each response's size with it.
     */
    var pageSize: Int = 18
        private set

    override fun onError(error: Throwable?) {

    }

    override fun extractList(data: List<T>): List<T> {
       return data
    }

    override fun mergeResponse(data: List<T>, param: Any?): Any {
        // Page param advances by one per response; a missing or non-Int param yields 1.
        return (param as? Int ?: 0) + 1
    }

    override fun checkLastPage(data: List<T>): Boolean {
        return data.size == pageSize
    }

    fun setDataSource(dataSource: suspend (Any?) -> List<T>) {
        clearRequestSources()
        // non-Int page params fall back to 0
        addRequestSource { dataSource(it as? Int ?: 0) }
    }

}
