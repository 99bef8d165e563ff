/*
 * Runs a paged RecyclerView list inside a SmartRefreshLayout: the setters collect views, item
 * delegates and request sources, initLayout stacks the adapters, and a refresh or load-more calls
 * the current request source in a coroutine on the main dispatcher. Each response passes through
 * checkLastPage, mergeResponse and extractList, and then addData replaces or appends dataList and
 * switches the status view. The shared fields pageIndex, currentRequest, requestParam, noMoreData,
 * isRefresh and loadJob carry the paging state from one call to the next. refreshLayout and
 * recyclerView must be set before initLayout or refresh.
 */
package com.base.framework.helper

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.framework.expand.recycler.LoadMoreExpandWrapper
import com.base.framework.expand.recycler.LoadMoreView
import com.base.framework.expand.recycler.MultiStatusWrapper
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.wrapper.SingleHeaderAndFooterWrapper

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class RecycleViewRefreshLoadWrapperV2<I, T>(
    val context: Context?,
    val scope: CoroutineScope
) : OnRefreshListener, LoadMoreExpandWrapper.OnLoadMoreListener {


    companion object{
        /**
         * Writes ClassicsHeader's static label texts once, when this class is first initialized,
         * so the change reaches every ClassicsHeader in the process and not only this wrapper's.
         */
        init {
            ClassicsHeader.REFRESH_HEADER_PULLING = "下拉刷新"
            ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在刷新"
            ClassicsHeader.REFRESH_HEADER_LOADING = "正在刷新"
            ClassicsHeader.REFRESH_HEADER_RELEASE = "松开刷新"
            ClassicsHeader.REFRESH_HEADER_FINISH = "刷新完成"
            ClassicsHeader.REFRESH_HEADER_FAILED = "刷新失败"
        }
    }


    /**
     * The argument for the next request call. It is reset to null on refresh and when paging moves
     * to another source; otherwise it holds the value returned by mergeResponse.
     */
    private var requestParam: Any? = null
    /**
     * The source that the next requestData calls. When it is null, requestData skips the network
     * step and calls addData(null).
     */
    var currentRequest: (suspend (Any?) -> Any?)? = null

    /**
     * Takes effect only if called before initLayout, which reads loadMoreEnabled when it decides
     * whether to build the load-more wrapper.
     */
    fun disableLoadMore(): RecycleViewRefreshLoadWrapperV2<I, T> {
        this.loadMoreEnabled = false
        return this
    }

    interface AdapterWrapper {
        fun wrap(adapter: RecyclerView.Adapter<*>): RecyclerView.Adapter<*>
    }

    interface ItemClick<K> {
        fun onItemClick(view: View, holder: RecyclerView.ViewHolder, data: K, position: Int)
    }

    var loadMoreEnabled = true
    /**
     * refreshEnabled is applied to refreshLayout again after each load, each failure and each
     * status change other than loading.
     */
    var refreshEnabled = true
    /**
     * While true, hasData reports false and onLoadFailed, addData and finished requests leave the
     * views untouched.
     */
    private var released = false

    /**
     * The list handed to the item adapter. updateList refills it in place, so the same instance
     * stays in use.
     */
    val dataList: ArrayList<I> = ArrayList()
    // 0 正常, 1 空, 2 加载中, 3 错误
    var currentStatus = 0

    /**
     * Non-null while a request coroutine runs, which is what isLoading reports. It is cleared when
     * the request succeeds or fails, but not when the request is cancelled.
     */
    var loadJob: Job? = null

    var refreshLayout: SmartRefreshLayout? = null

    var recyclerView: RecyclerView? = null

    private var itemAdapter: MultiItemTypeAdapter<I>? = null

    private var headerFooterWrapper: SingleHeaderAndFooterWrapper? = null

    protected var statusWrapper: MultiStatusWrapper? = null

    var emptyView: View? = null

    var loadingView: View? = null

    var errorView: View? = null

    var headerCreator: ((ViewGroup) -> View)? = null

    protected var footerCreator: SingleHeaderAndFooterWrapper.Creator? = null

    var loadMoreWrapper: LoadMoreExpandWrapper? = null

    var initialized = false

    /**
     * True from onRefresh until the next addData, which then replaces dataList instead of
     * appending to it.
     */
    protected var isRefresh = true
    /**
     * Holds the last checkLastPage result, or true after paging has moved to another source.
     */
    var noMoreData = false
    val isEndReached
        get() = noMoreData

    val isLoading
        get() = loadJob != null

    var displayAdapter: RecyclerView.Adapter<*>? = null
    var layoutManager: RecyclerView.LayoutManager? = null

    var itemDecoration: RecyclerView.ItemDecoration? = null

    var adapterWrapper: AdapterWrapper? = null

    private var itemClickListener: ItemClick<I>? = null

    private var itemLongClickListener: ItemClick<I>? = null

    /**
     * threshold and pageSize are passed to the load-more wrapper in initLayout.
     */
    private var threshold = 4
    private var pageSize: Int = 8
    /**
     * The index into requestSources of the source in use. Refresh sets it to 0, and each response
     * for which checkLastPage is false adds one.
     */
    var pageIndex = 0

    /**
     * 返回同一页数据
     */
    abstract fun checkLastPage(response: Any?): Boolean

    /**
     * 加载更多是否需要合并数据拼接
     */
    abstract fun mergeResponse(response: Any?, params: Any?): Any

    /**
     * 提取response中的list
     */
    abstract fun extractList(response: Any?): List<T>?


    //default Linear Vertical
    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager?): RecycleViewRefreshLoadWrapperV2<I, T> {
        this.layoutManager = layoutManager
        return this
    }

    /**
     * Registered on the item adapter in initLayout, so any delegate added later is not used.
     */
    private var itemViewDelegates =
        ArrayList<ItemViewDelegate<I>>()

    /**
     * An ordered list of request sources. A refresh always starts again from index 0.
     */
    private var requestSources = ArrayList<suspend (Any?) -> Any?>()

    fun setItemClickListener(itemClickListener: ItemClick<I>?): RecycleViewRefreshLoadWrapperV2<I, T> {
        this.itemClickListener = itemClickListener
        return this
    }

    fun setEmptyView(emptyView: View?): RecycleViewRefreshLoadWrapperV2<I, T> {
        this.emptyView = emptyView
        return this
    }


    fun setLoadingView(loadingView: View?): RecycleViewRefreshLoadWrapperV2<I, T> {
        this.loadingView = loadingView
        return this
    }


    fun hasData(): Boolean {
        // Unless released, this needs initLayout to have created itemAdapter, because of the
        // non-null assertion.
        var dataSize: Int = if (released) 0 else itemAdapter!!.datas?.size ?: 0
        if (released || dataSize <= 0) return false
        return true
    }

    fun setHeaderCreator(headerViewCreator: (ViewGroup) -> View): RecycleViewRefreshLoadWrapperV2<I, T> {
        headerCreator = headerViewCreator
        return this
    }

    fun initLayout(): RecycleViewRefreshLoadWrapperV2<I, T> {
        refreshLayout!!.run {
            setOnRefreshListener(this@RecycleViewRefreshLoadWrapperV2)
            // Pull-to-refresh starts disabled while dataList is empty.
            setEnableRefresh(if (dataList.isEmpty()) false else refreshEnabled)
            setEnableLoadMore(true)//上拉加载
            setEnableAutoLoadMore(false)//上拉不自动加载
            setEnableLoadMoreWhenContentNotFull(true)//不满屏时可以上拉刷新
            setEnableOverScrollBounce(true)//惯性滑动
            setEnableScrollContentWhenLoaded(true)
            // With no layout manager set, a vertical LinearLayoutManager is used.
            if (layoutManager == null) layoutManager = LinearLayoutManager(this@RecycleViewRefreshLoadWrapperV2.context)

            recyclerView!!.layoutManager = layoutManager
            itemDecoration?.let { recyclerView!!.addItemDecoration(itemDecoration!!) }

            itemAdapter = MultiItemTypeAdapter(this@RecycleViewRefreshLoadWrapperV2.context, dataList)

            Log.d(
                "RecycleViewRefreshLoadW",
                "initLayout: itemViewDelegates = " + itemViewDelegates.size
            )
            itemViewDelegates.forEach { type ->
                itemAdapter?.addItemViewDelegate(type)
            }


            displayAdapter = itemAdapter
            // Wrapping goes from inside out: item adapter, optional adapterWrapper, header/footer,
            // load-more, status. Each layer wraps the previous displayAdapter, and the outermost
            // one is attached.
            displayAdapter = adapterWrapper?.wrap(itemAdapter!!) ?: itemAdapter


            // Only the header creator is converted to the wrapper's Creator type; the footer
            // creator is passed as it is.
            if (headerCreator != null || footerCreator != null) {
                headerFooterWrapper = SingleHeaderAndFooterWrapper(displayAdapter)
                headerFooterWrapper!!.setFooterCreator(footerCreator)
                headerFooterWrapper?.setHeaderCreator(headerCreator?.let { c -> SingleHeaderAndFooterWrapper.Creator { c(it) } })
                displayAdapter = headerFooterWrapper
            }


            if (loadMoreEnabled) {
                loadMoreWrapper = LoadMoreExpandWrapper(displayAdapter!!)
                val loadMoreView = LoadMoreView(this@RecycleViewRefreshLoadWrapperV2.context)
                loadMoreWrapper!!.setFooterView(loadMoreView)
                loadMoreWrapper!!.setPreloadCount(threshold)
                loadMoreWrapper!!.setLoadMoreListener(this@RecycleViewRefreshLoadWrapperV2)
                loadMoreWrapper!!.setPageSize(pageSize)
                loadMoreWrapper!!.setAlwaysShowFooter(true)
                displayAdapter = loadMoreWrapper
            }
            // The status codes passed here are the same ones that changeStatus uses: 1 empty, 3
            // error, 2 loading.
            if (emptyView != null || loadingView != null || errorView != null) {
                statusWrapper = MultiStatusWrapper(displayAdapter)
                emptyView?.let {
                    statusWrapper!!.setStatusView(
                        1,
                        emptyView!!
                    )
                }
                errorView?.let {
                    statusWrapper!!.setStatusView(
                        3,
                        errorView!!
                    )
                }
                loadingView?.let {
                    statusWrapper!!.setStatusView(
                        2,
                        loadingView!!
                    )
                }
                displayAdapter = statusWrapper
            }

            itemAdapter!!.setOnItemClickListener(object :
                MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(
                    view: View,
                    holder: RecyclerView.ViewHolder,
                    position: Int
                ) {
                    if (itemClickListener == null) return
                    // With a header, one is subtracted, so position 3 maps to dataList index 2.
                    // Indexes that come out negative or past the end are ignored.
                    var pos = position - (if (headerCreator == null) 0 else 1)
                    val adapter = itemAdapter
                    if (pos < 0 || adapter == null || adapter.datas == null || pos >= adapter.datas.size) return
                    val t: I = adapter.datas[pos]
                    itemClickListener?.onItemClick(view, holder, t, pos)
                }

                override fun onItemLongClick(
                    view: View,
                    holder: RecyclerView.ViewHolder,
                    position: Int
                ): Boolean {
                    // Uses the same position mapping, and returns true, consuming the long click,
                    // only when a listener received an item.
                    if (itemLongClickListener == null) return false
                    var pos = position - (if (headerCreator == null) 0 else 1)
                    val adapter = itemAdapter
                    if (pos < 0 || adapter == null || adapter.datas == null || pos >= adapter.datas.size) return false
                    val t: I = adapter.datas[pos]
                    itemLongClickListener?.onItemClick(view, holder, t, pos)
                    return true
                }
            })

            recyclerView!!.adapter = displayAdapter

            initialized = true
            // Data added before initialization is shown immediately.
            if (dataList.isNotEmpty()) {
                Log.d("RecycleViewRefreshLoadW", "initLayout:mData = ${dataList.size} ")
                recyclerView!!.adapter!!.notifyDataSetChanged()
            }
        }
        return this
    }


    fun refresh(): RecycleViewRefreshLoadWrapperV2<I, T> {
        // Lazily builds the layout so that refresh can be the first call after configuration.
        if (!initialized) initLayout()
        onRefresh(refreshLayout!!)
        return this
    }

    abstract fun onError(t: Throwable?)

    fun onLoadFailed(t: Throwable?) {
        if (released) return
        // Re-enables pull-to-refresh and ends the spinner, even when no data has arrived.
        refreshLayout!!.setEnableRefresh(refreshEnabled)
        if (refreshLayout!!.isRefreshing) {
            refreshLayout!!.finishRefresh()
        }
        // With nothing loaded, the error view is shown; with existing items, the list stays
        // visible.
        if (!hasData()) {
            changeStatus(3)
        } else {
            changeStatus(0)
        }
        loadMoreWrapper?.setHasMore(
            noMoreData
        )
        // onError is called only when items are already showing; otherwise the error status view
        // stands in for it.
        if (hasData() && t != null) {
            onError(t)
        }
    }

    fun setRecyclerView(recyclerView: RecyclerView): RecycleViewRefreshLoadWrapperV2<I, T> {
        this.recyclerView = recyclerView
        return this
    }


    fun setRefreshLayout(refreshLayout: SmartRefreshLayout): RecycleViewRefreshLoadWrapperV2<I, T> {
        this.refreshLayout = refreshLayout
        return this
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {

        // Cancels any running load so that its result cannot be mixed into the new first page.
        if (isLoading && loadJob?.isActive == true) {
            loadJob?.cancel()
        }
        isRefresh = true
        pageIndex = 0
        // Resets all paging state to the first source with no parameter before requesting.
        currentRequest = getRequestSourceAt(0)
        requestParam = null
        noMoreData = false
        requestData()
    }

    /**
     * Returns null for an index that is negative or past the end; with two sources, index 2 gives
     * null.
     */
    private fun getRequestSourceAt(index: Int): (suspend (Any?) -> Any?)? {
        if (index < 0) return null;
        return if (index < requestSources.size) requestSources[index] else null
    }


    fun addData(list: List<I>?) {
        Log.d(
            "RecycleViewRefreshLoadW",
            "addData: ${list?.size} , isRefresh = ${isRefresh}"
        )
        // refreshLayout must be set before this, since it is dereferenced before the released
        // check.
        refreshLayout!!.setEnableRefresh(refreshEnabled)
        if (released) return
        // Before initLayout there is no adapter, so incoming data is dropped.
        if (itemAdapter == null || itemAdapter!!.datas == null) {
            return
        }
        if (refreshLayout!!.isRefreshing) {
            refreshLayout!!.finishRefresh(true)
        }
        val source = dataList
        // The new list is built before updateList clears source, so appending copies the old items
        // first. With 8 items held, a load-more of 8 gives 16, while a refresh returning 3 gives
        // 3.
        val newSource = ArrayList<I>()


        if (isRefresh) {
            isRefresh = false
        } else {
            newSource.addAll(source)
        }
        if (list != null) newSource.addAll(list)
        loadMoreWrapper?.setHasMore(noMoreData)
        // An empty result after merging shows the empty status; otherwise the status is normal.
        if (newSource.isEmpty()) {
            changeStatus(1)
        } else {
            changeStatus(0)
        }
        updateList(source, newSource)

    }

    /**
     * The default refills the list in place and notifies the outermost adapter with a full data
     * change.
     */
    open fun updateList(itemList: ArrayList<I>, newList: List<I>) {
        itemList.clear()
        itemList.addAll(newList)
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Does nothing when no status views were configured.
     */
    private fun changeStatus(status: Int) {

        if (statusWrapper != null) {
            Log.d("RecycleViewRefreshLoadW", "changeStatus: $status")

            statusWrapper!!.setStatus(status)
            // The adapter is notified only when the status actually changes. Loading also blocks
            // pull-to-refresh until another status is set.
            if (currentStatus != status) recyclerView?.adapter?.notifyDataSetChanged()
            currentStatus = status
            if (status == 2) {
                refreshLayout!!.setEnableRefresh(false)
            } else {
                refreshLayout!!.setEnableRefresh(refreshEnabled)
            }
        }
    }


    private fun processRequest(request: suspend (Any?) -> Any?) {


        // The loading view appears only for a first load with no items, and not while the
        // pull-to-refresh spinner is already showing.
        if (!hasData() && !refreshLayout!!.isRefreshing) {
            changeStatus(2)
        }
        // Runs on the main dispatcher, so the view calls after the request stay on the UI thread.
        loadJob = scope.launch(Dispatchers.Main) {
            try {
                val responseData = request.invoke(requestParam)
                noMoreData = checkLastPage(responseData)


                // With sources A and B, if checkLastPage on A's response is false, pageIndex goes
                // to 1, B becomes current, noMoreData is set to true and the parameter is cleared.
                // If it is true, A stays current and is called next with the merged parameter.
                if (!isEndReached) {
                    pageIndex++
                    currentRequest = getRequestSourceAt(pageIndex)
                    if (currentRequest != null) {
                        noMoreData = true
                        requestParam = null
                    }
                } else {
                    requestParam = mergeResponse(responseData, requestParam)
                }


                if (!released) //请求返回 view已销毁丢失
                    // The cast is unchecked, so extractList must return items that are usable as
                    // I.
                    addData(extractList(responseData) as List<I>?)
            } catch (e: Exception) {
                // A cancelled load is no failure, and its newer replacement keeps loadJob.
                if (e is CancellationException) throw e
                e.printStackTrace()
                onLoadFailed(e)
            }
            // Reached on success and on ordinary failure, which ends isLoading.
            loadJob = null
        }
    }


    fun addItemViewDelegate(itemViewDelegates: ItemViewDelegate<I>): RecycleViewRefreshLoadWrapperV2<I, T> {
        this.itemViewDelegates.add(itemViewDelegates)
        return this
    }


    fun getContentList(): ArrayList<I> {
        return dataList
    }

    fun addRequestSource(requestSource: suspend (Any?) -> Any?): RecycleViewRefreshLoadWrapperV2<I, T> {
        requestSources.add(requestSource)
        return this
    }

    fun clearRequestSources() {
        requestSources.clear()
    }

    override fun onLoadMore() {
        requestData()
    }

    private fun requestData() {
        Log.d("RecycleViewRefreshLoadW", "requestData: $requestParam")
        // With no source left, addData(null) still finishes the cycle. After a refresh it clears
        // the list and shows the empty status; for a load-more it keeps the current items.
        if (currentRequest == null) {
            addData(null)
            return
        }
        processRequest(currentRequest!!)
    }
}
