/*
 * Shows a topic page: a header (image, title, description and a gradient layer) above a waterfall
 * grid of bricks that loads page by page. onCreate reads the topic id and calls initView, which
 * wires the refresh/load wrapper, its loading, empty and error views, a layout manager that sizes
 * each position, and a data source that fetches pages from AppApi. The first page's TopicDetail is
 * bound to the header on the main thread. brickRatio and columnCount from updateLayoutConfig scale
 * both the brick sizes and the header metrics, and a change in screen width recomputes the layout
 * and rebinds the header.
 */
package com.rentevio.app.page.topic

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.adtroop.gothrough.UIUtils
import com.base.framework.BaseActivity
import com.base.framework.annonation.UI
import com.base.framework.expand.recycler.WaterfallFlowLayoutManager
import com.base.framework.helper.SimpleRecycleViewRefreshLoadWrapperV2
import com.base.framework.imageloader.ImageLoader
import com.report.EventReport
import com.rentevio.app.R
import com.rentevio.app.brick.BrickInfo
import com.rentevio.app.brick.OriginBrickManager
import com.rentevio.app.brick.view.StoreBrickView
import com.rentevio.app.databinding.ViewEmptyListBinding
import com.rentevio.app.databinding.ViewFirstLoadingBinding
import com.rentevio.app.databinding.ViewHeaderTopBinding
import com.rentevio.app.expend.dpToPx
import com.rentevio.app.helper.BrickLayoutHelper
import com.rentevio.app.model.TopicDetail
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.util.showBottomToast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@UI(R.layout.fragment_topic, immersion = true, immersionDark = false, statusBarColor = Color.BLACK)
class TopicDetailActivity : BaseActivity() {
    private lateinit var refreshLoadWrapper: SimpleRecycleViewRefreshLoadWrapperV2<BrickInfo>
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var recyclerView: RecyclerView
    private var headerBinding: ViewHeaderTopBinding? = null
    private lateinit var layoutManager: WaterfallFlowLayoutManager
    var topicDetail: TopicDetail? = null
        private set
    var topicId = 0L
        private set
    private var screenWidth = 0
    /**
     * Written only by computeHeaderHeight and read by the layout manager for the header spacing;
     * bindDetail keeps its own local scale with the same formula.
     */
    var scale = 0f
        private set
    /**
     * Used both as the request size and as the threshold in checkLastPage.
     */
    private val pageSize = 18
    private var hasMore = true
    /**
     * Defaults hold only until updateLayoutConfig runs in initView.
     */
    private var brickRatio = 1f
    private var columnCount = 3
    private val logTag = "TopicDetailActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        immersionFitsSystem = true
        super.onCreate(savedInstanceState)
        // A missing or non-numeric extra gives topic id 0.
        topicId = intent.getStringExtra("id")?.toLongOrNull() ?: 0L
        EventReport.reportEvent("pv", "topicDetail", topicId.toString())
        initView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes only when the width really changed, so other configuration changes leave the
        // layout and header alone.
        if (UIUtils.getScreenWidth(this) != screenWidth) {
            updateLayoutConfig()
            topicDetail?.let { bindDetail(it) }
        }
    }

    private fun updateLayoutConfig() {
        screenWidth = UIUtils.getScreenWidth(this)
        // computeLayout returns (ratio, columns) for the width minus 20dp.
        val layout = BrickLayoutHelper.computeLayout(screenWidth - 20.dpToPx(), true)
        val columns = layout.second
        val ratio = layout.first
        // With two or fewer columns the padding is 0.6 of a card width, so a card width of 200
        // gives 120; wider layouts use the wide card width instead.
        val hPadding = if (columns <= 2) OriginBrickManager.getCardWidth(ratio) * 0.6f else OriginBrickManager.getWideCardWidth(ratio)
        layoutManager.changeLayoutConfig(0.dpToPx(), 20.dpToPx(), 10.dpToPx(), 10.dpToPx(), hPadding.toInt(), OriginBrickManager.getCardWidth(ratio))
        brickRatio = ratio
        columnCount = columns
        Log.d(logTag, "changeLayoutConfig: ratio=$ratio  columnCount=$columns  screenWidth=$screenWidth  10.dp=${10.dpToPx()}")
    }

    private fun initView() {
        refreshLoadWrapper = object : SimpleRecycleViewRefreshLoadWrapperV2<BrickInfo>(this@TopicDetailActivity) {
            // True when the page came back full, meaning 18 or more bricks.
            override fun checkLastPage(data: List<BrickInfo>): Boolean {
                return data.size >= pageSize
            }

            override fun onError(e: Throwable?) {
                showBottomToast(this@TopicDetailActivity, e?.message)
            }
        }

        val loadingHolder = ViewFirstLoadingBinding.inflate(layoutInflater, null, false)
        val emptyHolder = ViewEmptyListBinding.inflate(layoutInflater, null, false)
        // The loading view covers the whole screen, while the empty view spans the screen width
        // and fills the parent's height.
        loadingHolder.root.layoutParams = ViewGroup.LayoutParams(UIUtils.getScreenWidth(this), UIUtils.getScreenHeight(this))
        emptyHolder.root.layoutParams = ViewGroup.LayoutParams(UIUtils.getScreenWidth(this), ViewGroup.LayoutParams.MATCH_PARENT)
        refreshLayout = findViewById(R.id.refreshLayout)
        recyclerView = findViewById(R.id.recyclerView)

        loadingHolder.lockRefresh.isIndeterminate = true
        headerBinding = ViewHeaderTopBinding.inflate(layoutInflater, null, false)
        headerBinding!!.close.setOnClickListener { finish() }

        refreshLoadWrapper.loadingView = loadingHolder.root
        refreshLoadWrapper.emptyView = emptyHolder.root
        refreshLoadWrapper.errorView = layoutInflater.inflate(R.layout.view_common_error, null, false).apply {
            // The error view shares the empty view's size, and its retry button reloads from the
            // first page.
            layoutParams = emptyHolder.root.layoutParams
            findViewById<View>(R.id.errorRetry).setOnClickListener { refreshLoadWrapper.refresh() }
        }
        refreshLoadWrapper.refreshLayout = refreshLayout
        refreshLoadWrapper.recyclerView = recyclerView

        layoutManager = object : WaterfallFlowLayoutManager(0, 0, 0) {
            override fun getSizeAndSpace(
                index: Int,
                recycler: RecyclerView.Recycler,
                state: RecyclerView.State?
            ): Pair<Size, Size?> {
                // Any non-zero status gets one slot the size of the layout manager, with no
                // spacing, so the status view fills the list.
                if (refreshLoadWrapper.currentStatus != 0) {
                    return Pair(Size(width, height), Size(0, 0))
                }
                // Position 0 is the header view
                val dataIndex = index - 1
                if (dataIndex < 0) {
                    val detail = topicDetail
                    return if (detail != null) {
                        // Pair arguments are evaluated left to right, so computeHeaderHeight
                        // updates scale before the 10 * scale spacing is read. If there is no
                        // detail yet, the header takes zero height.
                        Pair(Size(width, computeHeaderHeight()), Size(0, (10 * scale).toInt()))
                    } else {
                        Pair(Size(width, 0), Size(0, 0))
                    }
                }
                // Positions past the data list get a full-width 40dp row.
                if (dataIndex >= refreshLoadWrapper.dataList.size) {
                    return Pair(Size(width, 40.dpToPx()), Size(0, 0))
                }
                val item = refreshLoadWrapper.dataList[dataIndex]
                val rect = item.size
                Log.d(logTag, "getSizeAndSpace: width=${width} rect.width * ratio=${rect.width * brickRatio}  hPadding=${OriginBrickManager.getCardWidth(brickRatio)}")
                // Brick size is scaled by brickRatio, so 100x150 with ratio 1.2 becomes 120x180; a
                // null spacing is returned for bricks.
                return Pair(Size((rect.width * brickRatio).toInt(), (rect.height * brickRatio).toInt()), null)
            }
        }

        updateLayoutConfig()
        refreshLoadWrapper.layoutManager = layoutManager
        refreshLoadWrapper.headerCreator = {
            headerBinding!!.root
        }
        refreshLoadWrapper.addItemViewDelegate(object : ItemViewDelegate<BrickInfo> {
            override fun getItemViewLayoutId(): Int = R.layout.item_brick_store

            override fun isForViewType(brickInfo: BrickInfo, position: Int): Boolean = true

            override fun convert(holder: ViewHolder, brickInfo: BrickInfo, position: Int) {
                val brickSize = brickInfo.size
                val layoutParams = holder.convertView.layoutParams
                // Uses the same scaled size as getSizeAndSpace so the view matches its laid-out
                // slot.
                layoutParams.width = (brickSize.width * brickRatio).toInt()
                layoutParams.height = (brickSize.height * brickRatio).toInt()
                // Binding runs in the activity's lifecycleScope, so its coroutines end when the
                // activity is destroyed.
                holder.getView<StoreBrickView>(R.id.brickShow).bindBrick(brickInfo, this@TopicDetailActivity.lifecycleScope)
            }
        })
        refreshLoadWrapper.dataSource = { page ->
            withContext(Dispatchers.Default) {
                try {
                    // The wrapper's page is zero-based and the API's is one-based, so page 0
                    // requests page 1.
                    val resp = AppApi.service.topicDetail(topicId, page + 1, pageSize)
                    if (resp.isSuccess) {
                        // Only the first page carries the header detail; the switch to Main is
                        // needed because bindDetail touches views.
                        if (page == 0 && resp.data != null) {
                            val data = resp.data!!
                            withContext(Dispatchers.Main) {
                                bindDetail(data)
                            }
                        }
                        // A successful response with null data or null bricks yields an empty
                        // page.
                        resp.data?.bricks ?: arrayListOf()
                    } else {
                        // An unsuccessful response becomes an empty page instead of an error.
                        hasMore = false
                        arrayListOf()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("TAG", "initView:Exception $e")
                    // Rethrown after logging so the failure reaches the wrapper instead of being
                    // swallowed.
                    throw e
                }
            }
        }
        // Starts the first load, which also fills the header.
        refreshLoadWrapper.refresh()
    }

    private fun bindDetail(detail: TopicDetail) {
        topicDetail = detail
        // With four or more columns the header width is capped at 400dp; scale maps a 360-unit
        // design onto it, so a 720px width gives scale 2.
        val effectiveWidth = if (columnCount >= 4) screenWidth.coerceAtMost(400.dpToPx()) else screenWidth
        val scale = effectiveWidth.toFloat() / 360f
        var fontColor = Color.WHITE
        var aColor = Color.TRANSPARENT
        var bColor = Color.TRANSPARENT
        var bgColor = Color.TRANSPARENT
        // Each color is parsed on its own; an empty or unparsable value keeps its default of white
        // text or transparent layers.
        try {
            if (!detail.fontColor.isNullOrEmpty()) {
                fontColor = Color.parseColor(detail.fontColor)
            }
        } catch (_: Exception) {
        }
        try {
            if (!detail.aColor.isNullOrEmpty()) {
                aColor = Color.parseColor(detail.aColor)
            }
        } catch (_: Exception) {
        }
        try {
            if (!detail.bColor.isNullOrEmpty()) {
                bColor = Color.parseColor(detail.bColor)
            }
        } catch (_: Exception) {
        }

        // No empty check here: a null or bad value throws, and the background stays transparent.
        try {
            bgColor = Color.parseColor(detail.bgColor)
        } catch (_: Exception) {
        }

        val ratio = detail.imgRatio?.toFloatOrNull()
        // The image height follows width / ratio, so 720px with ratio "2" gives 360px; a missing
        // or non-positive ratio hides the image.
        var imgHeight = if (!detail.imgRatio.isNullOrEmpty() && ratio != null && ratio > 0.0f) {
            effectiveWidth / ratio
        } else {
            0f
        }
        // abHeight is in 360-unit design space, scaled like the other header metrics.
        val topLayerHeight = (detail.abHeight * scale)
        // The title group is 100 units tall if either the title or the description is present, and
        // zero otherwise.
        var topTitleHeight = if (detail.title.isNullOrEmpty() && detail.desc.isNullOrEmpty()) {
            0f
        } else {
            100 * scale
        }

        refreshLayout.setBackgroundColor(bgColor)
        headerBinding!!.apply {
            titleGroup.layoutParams.height = topTitleHeight.toInt()
            titleGroup.visibility = if (topTitleHeight <= 0) View.GONE else View.VISIBLE
            topImg.visibility = if (imgHeight <= 0) View.GONE else View.VISIBLE
            topImg.layoutParams.height = imgHeight.toInt()
            topImg.layoutParams.width = effectiveWidth
            ImageLoader.load(topImg, detail.img)

            // Margins, text sizes and close-button size all scale with the same factor, so the
            // header keeps its proportions across widths.
            val margin = 10 * scale
            (title.layoutParams as LinearLayout.LayoutParams).bottomMargin = margin.toInt()
            (title.layoutParams as LinearLayout.LayoutParams).leftMargin = margin.toInt()
            (desc.layoutParams as LinearLayout.LayoutParams).bottomMargin = margin.toInt()
            (desc.layoutParams as LinearLayout.LayoutParams).leftMargin = margin.toInt()
            title.text = detail.title
            desc.text = detail.desc
            title.setTextColor(fontColor)
            desc.setTextColor(fontColor)
            desc.alpha = 0.8f

            // Sizes are in px, already scaled, so 20 units at scale 2 give 40px.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale)
            desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * scale)

            abLayer.layoutParams.height = topLayerHeight.toInt()
            // The gradient runs from aColor at the top to bColor at the bottom of the abLayer.
            val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(aColor, bColor)
            )
            abLayer.background = gradientDrawable


            // The close button is 30x30 units, with 30-unit top and right margins.
            close.layoutParams.height = (30 * scale).toInt()
            close.layoutParams.width = (30 * scale).toInt()
            (close.layoutParams as FrameLayout.LayoutParams).rightMargin = (30 * scale).toInt()
            (close.layoutParams as FrameLayout.LayoutParams).topMargin = (30 * scale).toInt()
        }
    }

    /**
     * Returns the tallest of the image, title and gradient layer heights; at width 720 (scale 2),
     * ratio 2, text present and abHeight 150, that is max(360, 200, 300) = 360.
     */
    private fun computeHeaderHeight(): Int {
        val detail = topicDetail ?: return 0
        val effectiveWidth = if (columnCount >= 4) screenWidth.coerceAtMost(400.dpToPx()) else screenWidth
        // Writes the shared scale field as a side effect, so each header measure refreshes the
        // spacing used below the header.
        scale = effectiveWidth.toFloat() / 360f
        val ratio = detail.imgRatio?.toFloatOrNull()
        // Unlike bindDetail, this also needs a non-null image URL before the image counts toward
        // the height.
        val imgHeight = if (detail.img != null && !detail.imgRatio.isNullOrEmpty() && ratio != null && ratio > 0.0f) {
            effectiveWidth / ratio
        } else {
            0f
        }
        val topTitleHeight = if (detail.title.isNullOrEmpty() && detail.desc.isNullOrEmpty()) {
            0f
        } else {
            100 * scale
        }
        val topLayerHeight = (detail.abHeight * scale)
        val maxHeight = kotlin.math.max(imgHeight, kotlin.math.max(topTitleHeight, topLayerHeight))
        return maxHeight.toInt()
    }
}
