/*
 * Drives a RecyclerView list with pull-to-refresh and load-more, fetching pages through a list of
 * suspend request functions and appending their items to a MultiItemTypeAdapter. A refresh or
 * load-more calls loadData, which launches the current request on the main dispatcher with the
 * saved request parameter. The result goes to subclass hooks that extract items, detect the last
 * page and derive the next parameter. addData then updates the adapter's list, the status view and
 * the load-more footer, and notifies the displayed adapter. onRefresh resets the shared page
 * index, current request, parameter and end flag.
 */
package com.base.framework.helper

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.base.framework.R
import com.base.framework.expand.recycler.LoadMoreExpandWrapper
import com.base.framework.expand.recycler.MultiStatusWrapper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class RecycleViewRefreshLoadWrapper<I,T> : OnRefreshListener,LoadMoreExpandWrapper.OnLoadMoreListener {
    companion object {
        val bundleLayoutRes = R.layout.view_bundle_recycleview
        val refreshLayoutId = R.id.refreshLayout
        val recyclerViewId = R.id.recyclerView

        /**
         * These accessors give code outside the class, such as InitLayoutItemListener, access to
         * private state.
         */
        fun getAdapter(wrapper: RecycleViewRefreshLoadWrapper<*,*>) = wrapper.adapter
        fun getRequestParam(wrapper: RecycleViewRefreshLoadWrapper<*,*>) = wrapper.requestParam
        fun getItemClick(wrapper: RecycleViewRefreshLoadWrapper<*,*>) = wrapper.itemClickListener
        fun getItemLongClick(wrapper: RecycleViewRefreshLoadWrapper<*,*>) = wrapper.itemLongClickListener
        fun isDestroyed(wrapper: RecycleViewRefreshLoadWrapper<*,*>) = wrapper.destroyed

        fun getPageRequest(wrapper: RecycleViewRefreshLoadWrapper<*,*>,index: Int) = wrapper.getRequestAt(index)
        fun setRequestParam(wrapper: RecycleViewRefreshLoadWrapper<*,*>,requestParam: Any?) {
            wrapper.requestParam = requestParam
        }
    }

    private var refreshLayout : SmartRefreshLayout?= null
    private var adapter : MultiItemTypeAdapter<I>?= null
    private var statusWrapper : MultiStatusWrapper? = null
    private var loadMoreWrapper : LoadMoreExpandWrapper? = null
    private var recyclerAdapter : RecyclerView.Adapter<*>? = null

    /**
     * Its size offsets adapter positions when click handlers map a position to a data index, so it
     * must be non-null before clicks arrive.
     */
    private var headerItems : ArrayList<Any>? = null
    private var itemClickListener : ItemClick<I>? = null
    private var itemLongClickListener : ItemClick<I>? = null

    /* ========================= paged request =========================== */
    private var pageRequests : ArrayList<(suspend ((Any?) -> T?))>? = null

    /* 当前页码、当前页 */
    private var pageIndex = 0
    /**
     * Request that the next loadData runs; when null, loadData finishes with no new items.
     */
    private var currentRequest : (suspend ((Any?) -> T?))? = null
    /**
     * Set by onRefresh so that the next addData clears the old items before appending the new
     * ones.
     */
    private var refreshing = false
    private var endReached = false

    /**
     * 请求参数
     * 第一次为null，返回需接口需要返回参数来获取下一次的请求参数
     */
    private var requestParam : Any? = null
    private var destroyed : Boolean = false
    /**
     * Holds the launched request while it runs; the coroutine sets it back to null when it
     * finishes or fails.
     */
    private var requestJob : Job?= null
    fun hasData() : Boolean{
        // Returns false once destroyed, so status logic treats a destroyed list as empty.
        return !destroyed && adapter!!.datas!=null && adapter!!.datas.size>0
    }

    abstract fun showError(throwable: Throwable)

    fun isEndReached() = endReached

    /**
     * 是否正在请求中
     */
    fun isRequesting(): Boolean = requestJob != null

    /**
     * Status 0 keeps the list visible when it already has items, and 3 replaces it otherwise.
     * showError is called only when items exist, so an empty list shows the error only through its
     * status.
     */
    fun handleError(throwable: Throwable?) {
        if (destroyed) return
        when {
            hasData() -> changeStatus(0)
            else -> changeStatus(3)
        }
        if (refreshLayout?.isRefreshing == true) {
            refreshLayout?.finishRefresh(false)
        }
        loadMoreWrapper?.setHasMore(isEndReached())
        if (hasData() && throwable!=null) showError(throwable)
    }

    fun showEmpty() {
        loadMoreWrapper?.setHasMore(isEndReached())
        when {
            !hasData() -> changeStatus(1)
            else -> changeStatus(0)
        }
        // recyclerAdapter must be set before any data arrives; otherwise the !! throws.
        recyclerAdapter!!.notifyDataSetChanged()
    }

    fun notifyInserted(size: Int) {
        loadMoreWrapper?.setHasMore(isEndReached())
        val displayAdapter = recyclerAdapter!!
        // size is the item count before appending: with 10 old and 5 new items, the inserted range
        // starts at 10 with length 5. If the displayed adapter does not report more rows than
        // size, the whole set is redrawn instead.
        if(size < displayAdapter.itemCount) {
            displayAdapter.notifyItemRangeInserted(size, adapter!!.datas.size - size)
        } else {
            displayAdapter.notifyDataSetChanged()
        }
    }

    abstract fun extractItems(data: T?): List<I>
    abstract fun isLastPage(data: T?): Boolean

    abstract fun mergeParam(new: T?,old: Any?): Any?

    /* ================================ job =========================== */
    fun requestPage(request: (suspend ((Any?) -> T?))) {
        // The loading status (2) appears only for an empty list with no refresh spinner, so
        // refresh and load-more keep existing rows on screen.
        if(!hasData() && !refreshLayout!!.isRefreshing) {
            changeStatus(2)
        }
        // The coroutine resumes on the main dispatcher, so the result handling and the adapter
        // changes below run on the UI thread.
        requestJob = GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = request(requestParam)
                endReached = isLastPage(result)
                if(!isPaged()) {
                    // switch to the next request source, starting again without a parameter
                    pageIndex++
                    currentRequest = getRequestAt(pageIndex)
                    if(currentRequest != null) {
                        endReached = true
                        requestParam = null
                    }
                } else {
                    requestParam = mergeParam(result, requestParam)
                }

                // The GlobalScope job is not tied to any screen, so the destroyed flag keeps a
                // late result out of the adapter.
                if(!destroyed) addData(extractItems(result))
            } catch (e : Exception) {
                if (e is CancellationException) throw e
                e.printStackTrace()
                handleError(e)
            }
            // Cancellation throws CancellationException, which is rethrown above, so a cancelled job
            // leaves requestJob to the request that replaced it.
            requestJob = null
        }
    }

    // ================================= request ================================
    fun loadData() {
        Log.d("RecycleViewRefreshLoadW","requestData: $requestParam")
        // With no request left, addData(null) still stops the refresh spinner and updates the
        // status and the footer.
        if(currentRequest == null) {
            addData(null)
        } else {
            requestPage(currentRequest!!)
        }
    }

    fun setRequestJob(requestJob: Job?) {
        this.requestJob = requestJob
    }

    fun setCurrentRequest(currentRequest: (suspend ((Any?) -> T?))?) {
        this.currentRequest = currentRequest
    }

    fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }

    fun setEndReached(endReached: Boolean) {
        this.endReached = endReached
    }

    override fun onLoadMore() {
        loadData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A running request is cancelled so that its result cannot be appended after the reset
        // below.
        if(isRequesting() && requestJob!=null) {
            if(requestJob!!.isActive){
                requestJob?.cancel()
            }
        }
        refreshing = true
        pageIndex = 0
        currentRequest = getRequestAt(0)
        requestParam = null
        endReached = false
        loadData()
    }

    fun addData(list: List<I>?) {
        Log.d("RecycleViewRefreshLoadW","addData: ${list?.size}")
        if (destroyed) {
            return
        }
        adapter?:return
        adapter?.datas?:return

        // Both success paths end the pull-to-refresh animation here; handleError ends it with a
        // failure result.
        if (refreshLayout!!.isRefreshing) {
            refreshLayout!!.finishRefresh(true)
        }
        if (refreshing) {
            refreshing = false
            adapter?.datas!!.clear()
        }

        // start is the item count before appending, and it becomes the first inserted position
        // passed to notifyInserted.
        var start = adapter!!.datas.size
        if (start < 0) start = 0
        if (list != null && !list.isEmpty()) {
            adapter?.datas!!.addAll(list)
        }

        /* 改变空布局 */
        if (!hasData()) {
            changeStatus(1)
            Log.d("RecycleViewRefreshLoadW","addData: STATUS_EMPTY $start")
        } else {
            changeStatus(0)
        }

        // With start 0, after a first page or a refresh clear, the whole list is redrawn;
        // otherwise only the appended range is announced.
        if (start == 0) {
            showEmpty()
        } else {
            notifyInserted(start)
        }
    }

    fun changeStatus(status: Int) {
        // Without a status wrapper, status changes are ignored.
        if(statusWrapper!=null) {
            Log.d("RecycleViewRefreshLoadW","changeStatus: $status")
            statusWrapper?.setStatus(status)
        }
    }

    fun getCurrentRequest() = currentRequest
    fun getPageIndex() = pageIndex
    fun isPaged() = endReached
    fun getHeaderItems() = headerItems

    /**
     * Negative or past-the-end indices give null, which loadData treats as having no request.
     * pageRequests must be set; otherwise the !! throws.
     */
    fun getRequestAt(index: Int): (suspend ((Any?) -> T?))? {
        return when {
            index < 0 -> null
            index < pageRequests!!.size -> pageRequests!![index]
            else -> null
        }
    }

    interface AdapterWrapper{

    }
    interface ItemClick<K> {
        fun onItemClick(view: View, holder: RecyclerView.ViewHolder, item : K, position : Int)
    }
}
