package com.base.framework.helper

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

abstract class SimpleRecycleViewRefreshLoadWrapperV2<T>(context: Context?, scope: CoroutineScope = GlobalScope) : RecycleViewRefreshLoadWrapperV2<T, T>(context, scope), LastPageCheck<T> {

    /**
     * Settable only inside this class; checkLastPage overrides compare each response's size with it.
     */
    var pageSize: Int = 18
        private set

    /**
     * The only request source; it gets the page index, 0 first.
     */
    var dataSource: (suspend (Int) -> List<T>)? = null
        set(value) {
            field = value
            clearRequestSources()
            // non-Int page params fall back to 0
            if (value != null) addRequestSource { value(it as? Int ?: 0) }
        }

    override fun onError(error: Throwable?) {

    }

    @Suppress("UNCHECKED_CAST")
    override fun extractList(response: Any?): List<T> {
       return response as List<T>
    }

    override fun mergeResponse(response: Any?, params: Any?): Any {
        // Page param advances by one per response; a missing or non-Int param yields 1.
        return (params as? Int ?: 0) + 1
    }

    @Suppress("UNCHECKED_CAST")
    override fun checkLastPage(response: Any?): Boolean {
        return checkLastPage(response as List<T>)
    }

    fun setDataSource(dataSource: suspend (Int) -> List<T>): SimpleRecycleViewRefreshLoadWrapperV2<T> {
        this.dataSource = dataSource
        return this
    }

}
