/*
 * Fills in a list-based refresh/load wrapper: each response is itself the item list, and the next
 * param is the Int page plus one.
 */
package com.base.framework.helper

abstract class SimpleRecycleViewRefreshLoadWrapper<T> : RecycleViewRefreshLoadWrapper<T, List<T>>() {


    var pageSize: Int = 0

    override fun showError(error: Throwable) {

    }

    override fun extractItems(data: List<T>?): List<T> {
       return data ?: emptyList()
    }

    override fun mergeParam(data: List<T>?, param: Any?): Any {
        return (param as? Int ?: 0) + 1
    }

    override fun isLastPage(data: List<T>?): Boolean {
        // Returns true only when the list size equals pageSize exactly; null data gives false.
        return data?.size == pageSize
    }

}
