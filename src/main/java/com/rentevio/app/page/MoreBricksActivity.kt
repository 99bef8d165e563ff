/*
 * Shows a paged, pull-to-refresh waterfall grid of bricks fetched from AppApi for the "type" and
 * "tag" read from the launching intent. onCreate reads those extras, reports a page view and calls
 * initView. initView wires a SimpleRecycleViewRefreshLoadWrapperV2 to loading and empty views, a
 * WaterfallFlowLayoutManager, one item delegate and a data source, then starts the first refresh.
 * The scale field set by updateLayout is shared by the layout manager's measurement and the
 * delegate's binding, so both size each brick the same way.
 */
package com.rentevio.app.page

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.adtroop.gothrough.UIUtils
import com.base.framework.annonation.ToolBar
import com.base.framework.annonation.UI
import com.base.framework.expand.recycler.WaterfallFlowLayoutManager
import com.base.framework.helper.SimpleRecycleViewRefreshLoadWrapperV2
import com.base.framework.toolbar.ToolBarActivity
import com.report.EventReport
import com.rentevio.app.R
import com.rentevio.app.brick.BrickInfo
import com.rentevio.app.brick.OriginBrickManager
import com.rentevio.app.brick.view.StoreBrickView
import com.rentevio.app.databinding.ViewEmptyListBinding
import com.rentevio.app.databinding.ViewFirstLoadingBinding
import com.rentevio.app.expend.dpToPx
import com.rentevio.app.helper.BrickLayoutHelper
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.util.showBottomToast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@UI(value = R.layout.common_brick_list, immersion = true, immersionDark = false, statusBarColor = Color.BLACK)
@ToolBar(title = "更多", needBack = true, backIcon = R.drawable.back)
class MoreBricksActivity : ToolBarActivity() {

    private lateinit var refreshLoadWrapper: SimpleRecycleViewRefreshLoadWrapperV2<BrickInfo>
    private var screenWidth = 0
    private lateinit var layoutManager: WaterfallFlowLayoutManager
    /**
     * Used both as the request page size and as the threshold in checkLastPage.
     */
    private val pageSize = 18
    var tag = ""
        private set
    var type = ""
        private set
    private var hasMore = true
    /**
     * Stays 1f until updateLayout replaces it with the computed scale.
     */
    private var scale = 1f
    private val logTag = "MoreBricksActivity"

    private fun updateLayout() {
        screenWidth = UIUtils.getScreenWidth(this)
        // The helper gets the screen width less 20dp. The local scale shadows the field, which is
        // why the last line of this method copies it over.
        val (scale, cols) = BrickLayoutHelper.computeLayout(screenWidth - 20.dpToPx(), true)
        // With two or fewer columns, the fifth argument is 60% of the card width (a 300px card
        // gives 180). Otherwise it is the wide card width.
        layoutManager.changeLayoutConfig(
            0.dpToPx(), 30.dpToPx(), 0, 0,
            if (cols <= 2) (OriginBrickManager.getCardWidth(scale) * 0.6).toInt() else OriginBrickManager.getWideCardWidth(scale), OriginBrickManager.getCardWidth(scale)
        )
        this.scale = scale
    }

    private fun initView() {
        refreshLoadWrapper = object : SimpleRecycleViewRefreshLoadWrapperV2<BrickInfo>(this@MoreBricksActivity) {
            override fun onError(error: Throwable?) = showBottomToast(this@MoreBricksActivity, error?.message)
            // True when the page holds at least pageSize items: 18 items gives true, 17 gives
            // false.
            override fun checkLastPage(data: MutableList<BrickInfo>): Boolean = data.size >= pageSize
        }

        val loadingView = ViewFirstLoadingBinding.inflate(getLayoutInflater(), null, false)
        val emptyView = ViewEmptyListBinding.inflate(getLayoutInflater(), null, false)

        // The loading view covers the full screen, while the empty view is screen-wide and matches
        // its parent's height.
        loadingView.root.layoutParams = ViewGroup.LayoutParams(UIUtils.getScreenWidth(this), UIUtils.getScreenHeight(this))
        emptyView.root.layoutParams = ViewGroup.LayoutParams(UIUtils.getScreenWidth(this), ViewGroup.LayoutParams.MATCH_PARENT)
        loadingView.lockRefresh.isIndeterminate = true

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        refreshLoadWrapper.loadingView = loadingView.root
        refreshLoadWrapper.emptyView = emptyView.root
        refreshLoadWrapper.refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLoadWrapper.recyclerView = recyclerView

        layoutManager = object : WaterfallFlowLayoutManager(0, 0, 0) {
            override fun measureItemWithPadding(itemIndex: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?): Pair<Size?, Size?> {
                // While loading or empty, a single item fills the whole list
                if (refreshLoadWrapper.currentStatus != 0) return Pair(Size(width, height), Size(0, 0))
                else if (itemIndex >= refreshLoadWrapper.dataList.size) return Pair(Size(width, 40.dpToPx()), Size(0, 0))
                // Indices past dataList were answered above with a full-width row 40dp high. A
                // real item is its size times scale, so 200x300 at scale 1.5 gives 300x450, with a
                // null second size.
                val item = refreshLoadWrapper.dataList[itemIndex]
                val size = item.size
                return Pair(Size((size.width * scale).toInt(), (size.height * scale).toInt()), null)
            }
        }

        // Must run after layoutManager is assigned, because it calls changeLayoutConfig on that
        // lateinit field and would throw before it.
        updateLayout()

        refreshLoadWrapper.setLayoutManager(layoutManager)
        refreshLoadWrapper.addItemViewDelegate(object : ItemViewDelegate<BrickInfo> {
            override fun getItemViewLayoutId(): Int = R.layout.item_brick_store
            // Every brick uses this single item layout.
            override fun isForViewType(brick: BrickInfo, position: Int) = true
            override fun convert(holder: ViewHolder, brick: BrickInfo, position: Int) {
                val size = brick.size
                // Uses the same scaled size as measureItemWithPadding, so the bound view matches
                // the space the layout manager reserved.
                holder.convertView.layoutParams.width = (size.width * scale).toInt()
                holder.convertView.layoutParams.height = (size.height * scale).toInt()
                holder.getView<StoreBrickView>(R.id.brickShow).bindBrick(brick, lifecycleScope)
            }
        })

        // The wrapper's page index is zero-based and the API's is one-based, so page 0 requests
        // page 1. The request runs on the IO dispatcher.
        refreshLoadWrapper.setDataSource { pageIndex ->
            withContext(Dispatchers.IO) {
                try {
                    val data = AppApi.service.bricksMore(type, tag, pageIndex + 1, pageSize)
                    val bricks = data.data
                    // A failed response or a null or empty list yields an empty page and clears
                    // hasMore.
                    if (!data.isSuccess() || bricks.isNullOrEmpty()) {
                        hasMore = false
                        return@withContext arrayListOf()
                    }
                    bricks
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("TAG", "initView:Exception $e")
                    return@withContext arrayListOf()
                }
            }
        }
        // Triggers the first page load through the data source above.
        refreshLoadWrapper.refresh()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Layout is recomputed only when the screen width actually changes, for example on
        // rotation.
        if (UIUtils.getScreenWidth(this) != screenWidth) {
            updateLayout()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, which is passed to the API and the event report
        // unchanged.
        this.tag = intent.getStringExtra("tag") ?: ""
        this.type = intent.getStringExtra("type") ?: ""
        Log.d(logTag, "onCreate: $tag  $type")
        EventReport.reportEvent("pv", "storeMore" , type, tag)
        initView()
    }
}
