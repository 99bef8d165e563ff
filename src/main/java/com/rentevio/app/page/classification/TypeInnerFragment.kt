/*
 * Shows a paged waterfall grid of brick items for one type and tag pair, loaded from AppApi.
 * initView wires a refresh/load wrapper to loading and empty views, a custom waterfall layout
 * manager, a single item delegate and an IO data source, then starts the first refresh. The scale
 * field is shared state: updateLayout sets it from the screen width, and both the layout manager's
 * measurement and the item binding multiply brick sizes by it, so measured and bound sizes agree.
 * The type and tag arguments are read in onCreate, before initView's data source uses them.
 */
package com.rentevio.app.page.classification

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

@UI(
    value = R.layout.fragment_inner_type,
    immersion = true,
)
@PV("type")
class TypeInnerFragment: AppBaseFragment() {
    private var type: String? = null
    private var tag: String? = null
    private lateinit var refreshLoadWrapper: SimpleRecycleViewRefreshLoadWrapperV2<BrickInfo>
    private var screenWidth = 0
    private lateinit var layoutManager: WaterfallFlowLayoutManager
    private val logTag = "TypeFragment"
    private var hasMore: Boolean = true
    private var scale = 1.0f

    /**
     * Derives scale and column count from the screen width less 120dp, then picks the right
     * margin. With two or fewer columns it is 60% of a card width, so a 300px card gives 180px.
     * With more columns it is one wide card width. It writes to the lateinit layoutManager, so it
     * may only run after initView has assigned it.
     */
    private fun updateLayout() {
        screenWidth = UIUtils.getScreenWidth(requireContext())
        val layout = BrickLayoutHelper.computeLayout(
            screenWidth - 120.dpToPx(),
            true,
            2,
        )
        val columns = layout.second
        val newScale = layout.first
        val rightMargin = if (columns <= 2) {
            (OriginBrickManager.getCardWidth(newScale) * 0.6).toInt()
        } else {
            OriginBrickManager.getWideCardWidth(newScale).toInt()
        }

        // Scale is stored before the layout manager is reconfigured, so items measured after the
        // change use the new factor.
        scale = newScale
        layoutManager.changeLayoutConfig(
            0.dpToPx(),
            20.dpToPx(),
            0,
            0,
            rightMargin,
            OriginBrickManager.getCardWidth(newScale)
        )
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        refreshLoadWrapper = object : SimpleRecycleViewRefreshLoadWrapperV2<BrickInfo>(requireContext()) {
            override fun onError(error: Throwable?) {
                showBottomToast(requireContext(),error?.message);
            }

            override fun checkLastPage(data: List<BrickInfo>): Boolean {
                return data.size >= pageSize
            }

        }
        val loadingBinding = ViewFirstLoadingBinding.inflate(layoutInflater, null, false)
        val emptyBinding = ViewEmptyListBinding.inflate(layoutInflater, null, false)

        val loadingView: View = loadingBinding.root
        // The loading view fills the whole screen, while the empty view takes the screen width and
        // matches its parent's height.
        loadingView.layoutParams = ViewGroup.LayoutParams(
            UIUtils.getScreenWidth(requireContext()),
            UIUtils.getScreenHeight(requireContext())
        )
        val emptyView: View = emptyBinding.root
        emptyView.layoutParams = ViewGroup.LayoutParams(
            UIUtils.getScreenWidth(requireContext()),
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        loadingBinding.lockRefresh.isIndeterminate = true
        refreshLoadWrapper.setLoadingView(loadingBinding.root)
        refreshLoadWrapper.setEmptyView(emptyBinding.root)
        refreshLoadWrapper.setRefreshLayout(view.findViewById<SmartRefreshLayout>(R.id.refreshLayout) )
        refreshLoadWrapper.setRecyclerView(view.findViewById<RecyclerView>(R.id.recyclerView))

        layoutManager = object : WaterfallFlowLayoutManager(0, 0, 0) {
            override fun measureItemWithPadding(
                position: Int,
                recycler: RecyclerView.Recycler,
                state: RecyclerView.State
            ): Pair<Size, Size?> {
                // When the wrapper's status is anything other than 0, the cell takes the layout
                // manager's full width and height and no per-brick size is used.
                if (refreshLoadWrapper.currentStatus != 0) {
                    return Size(width, height).let { size ->
                        Pair(size, Size(0,0))
                    }
                }

                // Positions past the end of dataList get a full-width row 40dp tall instead of a
                // brick size.
                if (position >= refreshLoadWrapper.dataList.size) {
                    return Size(width, 40.dpToPx()).let { size ->
                        Pair(size, Size(0,0))
                    }
                }

                val brickInfo = refreshLoadWrapper.dataList[position]
                val size = brickInfo.size
                // The brick's own size is scaled, so 200x300 at scale 1.5 measures 300x450.
                // convert sets the same values on the item view, and the two must stay in step.
                return Size( ( size.width  * scale).toInt(), ( size.height  * scale).toInt())
                    .let {
                        return@let Pair(it, null)
                    }
            }

        }
        updateLayout()
        refreshLoadWrapper.setLayoutManager(layoutManager)
        refreshLoadWrapper.addItemViewDelegate(object : ItemViewDelegate<BrickInfo> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_brick_store
            }

            // Returning true makes this the one delegate for every item.
            override fun isForViewType(brick: BrickInfo, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder, brick: BrickInfo, position: Int) {
                val brickInfo = brick;
                val brickSize = brickInfo.size

                val layoutParams = holder.convertView.layoutParams
                // Same formula as measureItemWithPadding, so the view's size equals the size the
                // layout manager measured for it.
                layoutParams.width =  ( brickSize.width  * scale ).toInt()
                layoutParams.height =  ( brickSize.height * scale).toInt()

                val iv = holder.getView<StoreBrickView>(R.id.brickShow)
                iv.bindBrick(brickInfo,lifecycleScope)
            }
        })

        refreshLoadWrapper.setDataSource { page ->
            return@setDataSource withContext(Dispatchers.IO) {
                try {
                    val pageList = AppApi.service.bricksMore(this@TypeInnerFragment.type ?: "", this@TypeInnerFragment.tag ?: "", page + 1, refreshLoadWrapper.pageSize)
                    if (pageList.isSuccess && pageList.data != null) {
                        pageList.data!!
                    }else{
                        // A response that is unsuccessful or has no data sets hasMore to false and
                        // yields an empty page.
                        this@TypeInnerFragment.hasMore = false
                        ArrayList()
                    }
                }catch (t: Exception){
                    // Exceptions are logged and also yield an empty page, but they leave hasMore
                    // unchanged.
                    t.printStackTrace()
                    Log.d("TAG", "initView:Exception $t")
                    ArrayList()
                }
            }
        }
        refreshLoadWrapper.refresh()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recompute only when the UIUtils.getScreenWidth() value differs from the cached screenWidth. A
        // configuration change that keeps it the same leaves the layout alone.
        if (UIUtils.getScreenWidth(requireContext()) != screenWidth) {
            updateLayout();
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match the ones newInstance writes. Without arguments, type and tag stay
        // null.
        arguments?.run {
            type = getString("TYPE");
            tag = getString("TAG");
        };
    }

    companion object {
        /**
         * Note the parameter order: tag comes before type, the reverse of how onCreate reads them.
         */
        fun newInstance(
            tag: String, type: String
        ): TypeInnerFragment {
            val fragment = TypeInnerFragment()
            val bundle = Bundle()
            bundle.putString("TAG", tag)
            bundle.putString("TYPE", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
