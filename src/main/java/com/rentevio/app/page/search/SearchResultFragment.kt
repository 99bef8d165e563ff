/*
 * Loads keyword search results page by page and lays them out as scaled brick cards in a waterfall
 * list. A refresh-and-load wrapper owns the data list, the status views and the paging, and it
 * fetches each page from the search API on the IO dispatcher. A custom waterfall layout manager
 * measures every item with the same scale factor that the item binder applies. updateLayout
 * derives that scale and the card widths from the screen width, and it must run before any item is
 * measured. search stores the keyword and refreshes only when visibilityTracked is true.
 */
package com.rentevio.app.page.search

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.adtroop.gothrough.UIUtils
import com.base.framework.annonation.UI
import com.base.framework.expand.recycler.WaterfallFlowLayoutManager
import com.base.framework.helper.SimpleRecycleViewRefreshLoadWrapperV2
import com.rentevio.app.R
import com.rentevio.app.brick.BrickInfo
import com.rentevio.app.brick.OriginBrickManager
import com.rentevio.app.brick.view.StoreBrickView
import com.rentevio.app.collect.CollectAgent
import com.rentevio.app.databinding.ViewEmptyListBinding
import com.rentevio.app.databinding.ViewFirstLoadingBinding
import com.rentevio.app.expend.dpToPx
import com.rentevio.app.helper.BrickLayoutHelper
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.util.showBottomToast
import com.rentevio.base.AppBaseFragment
import com.rentevio.base.PV
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@UI(R.layout.fragment_search_result, immersion = true)
@PV("type")
class SearchResultFragment :
    AppBaseFragment() {
    val typeTag = "TypeFragment"
    /**
     * Stays null until search is called; in that case an empty string is sent to the API.
     */
    private var keyword: String? = null
    private lateinit var refreshWrapper: SimpleRecycleViewRefreshLoadWrapperV2<BrickInfo>
    private lateinit var layoutManager: WaterfallFlowLayoutManager
    /**
     * Holds the width seen by the last updateLayout; onConfigurationChanged compares against it to
     * skip needless relayouts.
     */
    private var screenWidth = 0
    private var hasMore = true
    /**
     * Written only by updateLayout and read both when measuring and when binding each brick, so
     * the measured size and the view size agree.
     */
    private var scale: Float = 1f


    private fun updateLayout() {
        val context = requireContext()

        val width = UIUtils.getScreenWidth(context)
        screenWidth = width
        // Example: on a 400 px screen where 20dp is 40 px, the helper receives a row width of 360
        // px.
        val rowWidth = width - 20.dpToPx()
        val (newScale, columnNum) = BrickLayoutHelper.computeLayout(
            rowWidth,
            true
        )

        // With more than two columns, wide cards use the full scale; with two or fewer they use
        // 60% of it, so a scale of 1.0 requests the wide-card width at 0.6.
        val newWideCardWidth = if (columnNum > 2) {
            OriginBrickManager.getWideCardWidth(newScale)
        } else {
            OriginBrickManager.getWideCardWidth(newScale * 0.6f)
        }
        scale = newScale
        layoutManager.changeLayoutConfig(
            0.dpToPx(),
            20.dpToPx(),
            0,
            0,
            newWideCardWidth,
            OriginBrickManager.getCardWidth(newScale)
        )
    }

    override fun initView(root: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        // 1. 初始化 Wrapper
        refreshWrapper = object : SimpleRecycleViewRefreshLoadWrapperV2<BrickInfo>(
            context
        ) {
            // The toast shows the throwable's message, which may be null.
            override fun onError(error: Throwable?) {
                showBottomToast(requireContext(), error?.message)
            }

            override fun checkLastPage(currentDataList: MutableList<BrickInfo>): Boolean {
                return currentDataList.size >= pageSize
            }
        }
        val firstLoadingView = ViewFirstLoadingBinding.inflate(layoutInflater, null, false)
        val emptyView = ViewEmptyListBinding.inflate(layoutInflater, null, false)
        // The first-load view fills the full screen size; the empty and error views take the
        // screen width and the parent's height.
        firstLoadingView.root.layoutParams = ViewGroup.LayoutParams(
            UIUtils.getScreenWidth(context),
            UIUtils.getScreenHeight(context)
        )

        emptyView.root.layoutParams = ViewGroup.LayoutParams(
            UIUtils.getScreenWidth(context),
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        firstLoadingView.lockRefresh.isIndeterminate = true
        refreshWrapper.setLoadingView(firstLoadingView.root)
        refreshWrapper.setEmptyView(emptyView.root)
        // The error view reuses the empty view's layout params, and its retry button runs refresh
        // again.
        refreshWrapper.errorView = layoutInflater.inflate(R.layout.view_common_error, null, false).apply {
            layoutParams = emptyView.root.layoutParams
            findViewById<View>(R.id.errorRetry).setOnClickListener { refreshWrapper.refresh() }
        }

        refreshWrapper.setRefreshLayout(
            root.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        )
        refreshWrapper.setRecyclerView(root.findViewById<RecyclerView>(R.id.recyclerView))

        // LayoutManager
        layoutManager = object : WaterfallFlowLayoutManager(0, 0, 0) {
            override fun measureItemWithPadding(
                position: Int,
                recycler: RecyclerView.Recycler,
                state: RecyclerView.State?
            ): Pair<Size, Size?> {

                val itemCount = state?.itemCount ?: 0
                // When position 0 is the only item, the status is not 0 and dataList is empty,
                // that item is a status view, so it takes the layout manager's full width and
                // height.
                if (position == 0 && refreshWrapper.currentStatus != 0 && itemCount == 1) {
                    // While the list is still empty, the single item fills the whole area
                    if (refreshWrapper.dataList.isEmpty()) {
                        return Size(width, height) to Size(0, 0)
                    }
                }
                // Positions past the data, such as 18 when 18 bricks are loaded, are a non-data
                // row sized to full width and 40dp high.
                if (position >= refreshWrapper.dataList.size) {
                    return Size(width, 40.dpToPx()) to Size(0, 0)
                } else {
                    val displayItem = refreshWrapper.dataList[position]
                    val brickSize = displayItem.size
                    // Example: a 200 by 300 brick at scale 1.5 measures 300 by 450, and convert
                    // sets the same size on its view.
                    return Size((brickSize.width * scale).toInt(), (brickSize.height * scale).toInt()) to null
                }
            }
        }
        // This runs after layoutManager exists, because it calls changeLayoutConfig on it, and
        // before any item is measured, because scale starts at 1.
        updateLayout()

        refreshWrapper.setLayoutManager(layoutManager)

        // delegate
        refreshWrapper.addItemViewDelegate(object : ItemViewDelegate<BrickInfo> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_brick_store
            }

            override fun isForViewType(
                brickInfo: BrickInfo,
                position: Int
            ): Boolean {
                // This one delegate accepts every brick, so all data rows inflate
                // item_brick_store.
                return true
            }

            override fun convert(
                holder: ViewHolder,
                brickInfo: BrickInfo,
                position: Int
            ) {
                val brickSize = brickInfo.size
                // The layout params are reset on every bind because a recycled holder may still
                // carry the size of a different brick.
                val layoutParams = holder.convertView.layoutParams
                layoutParams.width = (brickSize.width * scale).toInt()
                layoutParams.height = (brickSize.height * scale).toInt()
                val showcaseView = holder.getView<StoreBrickView>(R.id.brickShow)
                // lifecycleScope ties the brick view's coroutine work to this fragment's
                // lifecycle.
                showcaseView.bindBrick(brickInfo, lifecycleScope)
            }
        })

        // 数据源
        refreshWrapper.setDataSource { page ->
            val plist = withContext(Dispatchers.IO) {
                try {
                    // The wrapper's page index is sent plus one, so index 0 requests API page 1,
                    // with 18 results per page.
                    val response = AppApi.service.search(
                        keyword ?: "",
                        page + 1,
                        18
                    )
                    // A failed, null or empty response ends paging: hasMore becomes false and an
                    // empty list is returned rather than an error.
                    if (!response.isSuccess || response.data == null || response.data!!.isEmpty()) {
                        hasMore = false
                        arrayListOf()
                    } else {

                        response.data!!
                    }

                } catch (finishException: Exception) {
                    finishException.printStackTrace()
                    Log.d("TAG", "initView:Exception ${finishException}")
                    // The exception is logged and then rethrown, so the wrapper's data-source call
                    // fails instead of receiving an empty page.
                    throw finishException
                }
            }
            plist
        }

        // This loads at once with whatever keyword is set by then, or with an empty string if none
        // is.
        refreshWrapper.refresh()
    }

    fun search(keyword: String) {
        // An analytics event is recorded on every call, including repeats of the same keyword.
        CollectAgent.collect("search", mapOf("scene" to "store"))
        this.keyword = keyword

        // While visibilityTracked is false, only the keyword is stored, and a later refresh uses
        // it.
        if (visibilityTracked) {
            refreshWrapper.refresh()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val width = UIUtils.getScreenWidth(requireContext())
        // The layout is recomputed only when the width actually changes, for example after a
        // rotation.
        if (width != screenWidth) {
            updateLayout()
        }
    }

}
