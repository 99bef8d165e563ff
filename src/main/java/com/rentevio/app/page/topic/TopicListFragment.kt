/*
 * Shows a pull-to-refresh, paged list of topic cards in a multi-column waterfall grid, with a
 * search header at the top. initView first fixes the column width from the screen width and
 * derives scaleRate and widthFactor from it. The outer layout manager measures each card from
 * those captured values, and the item delegate sizes the card's views from them, so both must
 * compute heights with the same formula. Pages of 18 items come from AppApi on the IO dispatcher,
 * and each card with bricks gets its own nested waterfall grid through fillBricks. All wrapper
 * setup must run before the final refresh() call.
 */
package com.rentevio.app.page.topic

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.adtroop.gothrough.UIUtils
import com.base.framework.annonation.UI
import com.base.framework.expand.recycler.WaterfallFlowLayoutManager
import com.base.framework.helper.RecycleViewRefreshLoadWrapperV2
import com.base.framework.helper.SimpleRecycleViewRefreshLoadWrapperV2
import com.base.framework.imageloader.ImageLoader
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.brick.BrickInfo
import com.rentevio.app.brick.OriginBrickManager
import com.rentevio.app.databinding.HeaderTopicBinding
import com.rentevio.app.databinding.ViewEmptyListBinding
import com.rentevio.app.databinding.ViewFirstLoadingBinding
import com.rentevio.app.expend.dpToPx
import com.rentevio.app.model.TopicItem
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.page.search.SearchActivity
import com.rentevio.app.util.showBottomToast
import com.rentevio.base.AppBaseFragment
import com.rentevio.base.PV
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@UI(R.layout.common_list)
@PV("topic")
class TopicListFragment : AppBaseFragment() {

    lateinit var refreshLoadWrapper: SimpleRecycleViewRefreshLoadWrapperV2<TopicItem>
    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        refreshLoadWrapper =
            object : SimpleRecycleViewRefreshLoadWrapperV2<TopicItem>(requireContext()) {
                override fun onError(e: Throwable?) {
                    // Shows the error text as a toast; a null throwable passes a null message.
                    showBottomToast(requireContext(),e?.message)
                }

                override fun checkLastPage(data: MutableList<TopicItem>): Boolean {
                    return data.size >= 18
                }
            }
        val bindingLoading = ViewFirstLoadingBinding.inflate(
            layoutInflater,
            null,
            false
        )
        val bindingEmpty = ViewEmptyListBinding.inflate(
            layoutInflater,
            null,
            false
        )
        // The loading view fills the whole screen, while the empty view below takes the screen
        // width and MATCH_PARENT (-1) height.
        bindingLoading.root.layoutParams = ViewGroup.LayoutParams(
            UIUtils.getScreenWidth(requireContext()), UIUtils.getScreenHeight(
                requireContext()
            )
        )
        bindingEmpty.root.layoutParams = ViewGroup.LayoutParams(
            UIUtils.getScreenWidth(
                requireContext()
            ), -1
        )
        bindingLoading.lockRefresh.isIndeterminate = true

        refreshLoadWrapper.setLoadingView(bindingLoading.root)
        refreshLoadWrapper.setEmptyView(bindingEmpty.root)
        refreshLoadWrapper.setRefreshLayout(contentView.findViewById(R.id.refreshLayout))
        refreshLoadWrapper.setRecyclerView(contentView.findViewById(R.id.recyclerView))
        // Card width starts at 320dp and the margins at 10dp; both are var because the branch
        // below replaces them with the width every later calculation uses.
        var itemWidth = 320.dpToPx()
        var horizontalMargin = 10.dpToPx()
        val verticalSpacing = 12.dpToPx()
        val horizontalSpacing = 12.dpToPx()
        // Multi-column layout is used only when two 320dp cards plus one gap and both side margins
        // fit; at density 1, a 1080px screen needs more than 672px, so it qualifies.
        if (resources.displayMetrics.widthPixels > itemWidth * 2 + horizontalSpacing + horizontalMargin * 2) {
            // Counts how many columns of card plus gap fit, using integer division: for 1080px,
            // (1080 + 12 - 20) / 332 = 3 columns.
            val itemNums = (resources.displayMetrics.widthPixels + horizontalSpacing - horizontalMargin * 2) / (itemWidth + horizontalSpacing)
            // Stretches the columns to use the leftover width: (1080 - 20 - 2 * 12) / 3 = 345px
            // per card, so cards are never narrower than 320dp.
            itemWidth = (resources.displayMetrics.widthPixels - horizontalMargin * 2 - (itemNums - 1) * horizontalSpacing) / itemNums
        } else {
            // Single column: the card spans the width minus 10dp on each side, so 20.dpToPx() must
            // stay twice horizontalMargin.
            horizontalMargin = 10.dpToPx()
            itemWidth = resources.displayMetrics.widthPixels - 20.dpToPx()
        }

        // Ratio of card width to a 360-unit reference; a 345px card gives about 0.958, which then
        // scales text sizes, margins and fixed heights.
        val scaleRate = itemWidth / 360f
        val minScale = 0.6f
        // Horizontal scale for bricks: card width less 10 scaled units on each side, divided by
        // three wide units plus two spacings from OriginBrickManager, and never below 0.6.
        val widthFactor = max(
            (itemWidth - 10 * 2 * scaleRate) / (OriginBrickManager.getWideUnit() * 3 + OriginBrickManager.getSpacing() * 2),
            minScale
        )
        val minCardHeight = 80.dpToPx()
        refreshLoadWrapper.setLayoutManager(object : WaterfallFlowLayoutManager(
            0,
            minCardHeight,
            horizontalMargin,
            horizontalMargin,
            verticalSpacing,
            horizontalSpacing
        ) {
            override fun measureItemWithPadding(
                position: Int,
                recycler: RecyclerView.Recycler,
                state: RecyclerView.State
            ): Pair<Size, Size?> {
                // Status 0 means the list shows data rows; otherwise the loading or empty view fills the page
                if (refreshLoadWrapper.currentStatus == 0) {
                    // Position 0 is the header, so data rows are shifted down by one.
                    val realPosition = position - 1
                    if (position == 0) {
                        return Size(width, 90.dpToPx()) to Size(0, 0)
                    }
                    // Any position past the last data row gets a fixed 40dp row.
                    if (realPosition >= refreshLoadWrapper.dataList.size) {
                        return Size(width, 40.dpToPx()) to Size(0, 0)
                    }
                    if (realPosition >= 0) {
                        val item = refreshLoadWrapper.dataList.get(realPosition)
                        // toFloatOrNull yields null for a missing or non-numeric ratio, and zero
                        // or negative ratios also give a zero image height, so there is no
                        // division by zero.
                        val ratio = item.imgRatio?.toFloatOrNull()
                        val imageHeight = if (ratio != null && ratio > 0.0f) itemWidth / ratio
                        else 0f
                        val textHeight: Float =
                            if (item.title.isNullOrEmpty() && item.desc.isNullOrEmpty()) 0f
                            else 100f * scaleRate
                        val abHeight = item.abHeight * scaleRate
                        val bricksHeight = if (item.bricks.isNullOrEmpty()) {
                            0f
                        } else {
                            OriginBrickManager.getBrickSize(44).height * widthFactor + scaleRate * 20f
                        }
                        // Card height is the tallest of the image, the text block and the abHeight
                        // layer, plus the bricks strip; ratio 1.5 on a 345px card gives 230px,
                        // beating 95.8px of text, and no bricks leaves 230.
                        val f = max(imageHeight, max(textHeight, abHeight)) + bricksHeight
                        return Size(itemWidth, f.toInt()) to null
                    } else {
                        return Size(0, 0) to null
                    }
                } else {
                    // In the loading or empty state, the single page-sized child spans the width
                    // inside both margins and the height less minCardHeight.
                    return Size(width - horizontalMargin * 2, height - minCardHeight) to Size(
                        0,
                        0
                    )
                }
            }

        })

        refreshLoadWrapper.addItemViewDelegate(object : ItemViewDelegate<TopicItem> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_topic
            }

            override fun isForViewType(
                item: TopicItem,
                position: Int
            ): Boolean {
                return true
            }

            override fun convert(
                holder: ViewHolder,
                t: TopicItem,
                position: Int
            ) {
                // Color.parseColor throws on a null or malformed string, so each color falls back:
                // the text to white, and the gradient ends and background to transparent.
                val fontColor = try {
                    Color.parseColor(t.fontColor)
                } catch (e: Exception) {
                    Color.WHITE
                }
                val startColor = try {
                    Color.parseColor(t.aColor)
                } catch (e: Exception) {
                    Color.TRANSPARENT
                }
                val endColor = try {
                    Color.parseColor(t.bColor)
                } catch (e: Exception) {
                    Color.TRANSPARENT
                }
                val bgColor = try {
                    Color.parseColor(t.bgColor)
                } catch (e: Exception) {
                    Color.TRANSPARENT
                }
                // These four heights repeat measureItemWithPadding exactly; changing one formula
                // without the other makes the views disagree with the slot the layout manager
                // reserved.
                val ratio = t.imgRatio?.toFloatOrNull()
                val imageHeight = if (ratio != null && ratio > 0.0f) itemWidth / ratio
                else 0f
                val textHeight =
                    if (t.title.isNullOrEmpty() && t.desc.isNullOrEmpty()) 0f
                    else 100f * scaleRate
                val abHeight = t.abHeight * scaleRate
                val bricksHeight = if (t.bricks.isNullOrEmpty()) {
                    0f
                } else {
                    OriginBrickManager.getBrickSize(44).height * widthFactor + scaleRate * 20f
                }
                (holder.getView<View>(R.id.topImg) as ImageView).layoutParams.height =
                    imageHeight.toInt()
                (holder.getView<View>(R.id.titleGroup)).layoutParams.height =
                    textHeight.toInt()
                val title = (holder.getView<View>(R.id.title) as TextView)
                val desc = (holder.getView<View>(R.id.desc) as TextView)
                title.setText(t.title)
                desc.setText(t.desc)
                title.setTextColor(fontColor)
                desc.setTextColor(fontColor)
                (title.layoutParams as LinearLayout.LayoutParams).bottomMargin =
                    (10 * scaleRate).toInt()
                (title.layoutParams as LinearLayout.LayoutParams).leftMargin =
                    (10 * scaleRate).toInt()
                (desc.layoutParams as LinearLayout.LayoutParams).bottomMargin =
                    (10 * scaleRate).toInt()
                (desc.layoutParams as LinearLayout.LayoutParams).leftMargin =
                    (10 * scaleRate).toInt()
                desc.setText(t.desc)
                desc.alpha = 0.8f
                // Sizes are set in raw pixels scaled by scaleRate, so a 0.958 card shows 19.2px
                // titles and 15.3px descriptions regardless of the system font scale.
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scaleRate)
                desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * scaleRate)
                (holder.getView<View>(R.id.abLayer)).layoutParams.height =
                    abHeight.toInt()
                // The abLayer gets a top-to-bottom gradient from aColor to bColor; with both
                // defaults transparent it draws nothing visible.
                val gradient = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(startColor, endColor)
                )
                (holder.getView<View>(R.id.abLayer)).background = gradient
                (holder.getView<View>(R.id.topImg)).visibility =
                    if (t.img.isNullOrEmpty()) View.GONE else View.VISIBLE
                (holder.getView<View>(R.id.titleGroup)).visibility = if (t.title.isNullOrEmpty() && t.desc.isNullOrEmpty() && t.bricks.isNullOrEmpty()) View.GONE else View.VISIBLE
                (holder.getView<View>(R.id.bricks)).visibility =
                    if (t.bricks.isNullOrEmpty()) View.GONE else View.VISIBLE
                (holder.getView<View>(R.id.bricks)).layoutParams.height =
                    bricksHeight.toInt()
                ImageLoader.load(
                    holder.getView<View>(R.id.topImg) as ImageView,
                    t.img
                )
                holder.itemView.setBackgroundColor(bgColor)
                // Rebuilds the nested brick grid on every bind; a null brick list becomes an empty
                // one.
                fillBricks(holder.getView<View>(R.id.bricks) as RecyclerView, t.bricks ?: arrayListOf(), widthFactor, scaleRate)
            }
        })
        refreshLoadWrapper.setItemClickListener(object :
            RecycleViewRefreshLoadWrapperV2.ItemClick<TopicItem> {
            override fun onItemClick(
                view: View,
                viewHolder: RecyclerView.ViewHolder,
                item: TopicItem,
                position: Int
            ) {
                // Items without a url do nothing on tap.
                item.url?.let {
                    Router.open(requireContext(), it)
                }
            }
        })

        // The wrapper supplies a page index, and the request asks for page paramInteger + 1 with
        // 18 items, so index 0 fetches page 1.
        refreshLoadWrapper.setDataSource { paramInteger ->
            withContext(Dispatchers.IO) {
                try {
                    val apiResponse =
                        AppApi.service.topicItem(paramInteger + 1, 18)
                    val data = apiResponse.data
                    // A failed response, null data and empty data all become an empty list.
                    if (!apiResponse.isSuccess() || data.isNullOrEmpty()) arrayListOf<TopicItem>() else data
                }catch (e:Exception){
                    e.printStackTrace()
                    Log.d("TAG", "initView:Exception $e")
                    arrayListOf<TopicItem>()
                }
            }
        }
        // The header is inflated against the parent the wrapper passes, without attaching, and its
        // root view is returned.
        refreshLoadWrapper.setHeaderCreator {
            HeaderTopicBinding.inflate(
                layoutInflater,
                it,
                false
            ).apply {
                search.setOnClickListener {
                    startActivity(
                        Intent(
                            activity,
                            SearchActivity::class.java
                        )
                    )
                    // Passing 0, 0 turns off the activity transition animation for the search
                    // screen.
                    activity?.overridePendingTransition(0, 0)
                }
            }.root
        }
        // Starts the first load only after the loading view, layout manager, delegate and data
        // source are all in place.
        refreshLoadWrapper.refresh()
    }

    /**
     * Sets up a card's nested brick list: a waterfall layout whose cells are the bricks' own sizes
     * scaled by widthFactor, with 10 scaled units of padding on each side.
     */
    fun fillBricks(recyclerView: RecyclerView,list:List<BrickInfo>,widthFactor:Float,scaleRate: Float){
        val wd = OriginBrickManager.getWideCardWidth(widthFactor)
        val hi = OriginBrickManager.getCardWidth(widthFactor)
        val interval = WaterfallFlowLayoutManager.defaultInterval()
        val padding = (10 * scaleRate).toInt()
        // A new layout manager captures this list, so each bind replaces the previous one;
        // measureItem indexes the same list the adapter receives.
        recyclerView.layoutManager = object : WaterfallFlowLayoutManager(padding, padding, padding, padding, wd, hi, interval) {
            override fun measureItem(adapterPosition: Int, recycle: RecyclerView.Recycler, state: RecyclerView.State): Size {
                // A 200 by 100 brick with widthFactor 0.8 measures 160 by 80, truncated to whole
                // pixels.
                val innerSize = list.get(adapterPosition).size
                val w = innerSize.width * widthFactor
                val h = innerSize.height * widthFactor
                return Size(w.toInt(), h.toInt())
            }
        }
        val innerAdapter = InnerAdapter()
        innerAdapter.items = list
        innerAdapter.lifecycleScope = lifecycleScope
        recyclerView.adapter = innerAdapter
    }
}
