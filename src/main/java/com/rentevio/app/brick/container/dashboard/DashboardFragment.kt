/*
 * Shows one dashboard, chosen by the "did" argument, as a waterfall grid of bricks whose sizes are
 * scaled to the screen width. initView wires a refresh/load wrapper to the RecyclerView and a
 * custom layout manager. It registers one item delegate per brick layout code (22, 42, 44) and
 * installs a data source that syncs, fetches the detail and returns its items. An IntervalHelper
 * periodically calls doDiff, which tells the attached brick views to reload with a shared
 * timestamp; visibility changes cancel or reschedule it. The scale field is written by
 * updateBrickLayout and read both by the layout manager's measurement and by the delegates'
 * convert, and per-dashboard interval and zoom preferences use keys suffixed with did.
 */
package com.rentevio.app.brick.container.dashboard

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.adtroop.gothrough.UIUtils
import com.base.framework.annonation.UI
import com.base.framework.expand.recycler.WaterfallFlowLayoutManager
import com.base.framework.helper.SimpleRecycleViewRefreshLoadWrapperV2
import com.report.EventReport
import com.rentevio.MApp
import com.rentevio.app.MainActivity
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.brick.DashboardBrickItemDiffUtil
import com.rentevio.app.brick.OriginBrickManager
import com.rentevio.app.brick.view.DashboardBrickView
import com.rentevio.app.collect.CollectAgent
import com.rentevio.app.databinding.ViewEmptyBinding
import com.rentevio.app.databinding.ViewFirstLoadingBinding
import com.rentevio.app.expend.dpToPx
import com.rentevio.app.helper.BrickLayoutHelper
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.model.net.baseWebUrl
import com.rentevio.app.page.home.HomeFragment
import com.rentevio.app.page.home.IntervalHelper
import com.rentevio.app.page.home.NoUpdateItemAnimator
import com.rentevio.app.util.showAltToast
import com.rentevio.app.util.showBottomToast
import com.rentevio.app.v3.V3SyncManager
import com.rentevio.base.AppBaseFragment
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@UI(R.layout.fragment_dash, immersion = true)
class DashboardFragment : AppBaseFragment() {

    /**
     * Seeded from DashboardManager in initView, then replaced by a non-null fetch result or by the
     * edit screen's callback; read for updateTime and items.
     */
    public var detail: DashboardDetail? = null

    /**
     * Falls back to 0 when no arguments or key were set, which fragments not built through
     * newInstance would read; every preference key and API call here uses it.
     */
    private val did get() = arguments?.getLong("did") ?: 0

    public lateinit var refreshLoadWrapper: SimpleRecycleViewRefreshLoadWrapperV2<DashboardBrickItem>
    public lateinit var intervalHelper: IntervalHelper
    /**
     * Millisecond timestamp set by doDiff and passed to each brick bind. While it is still 0, the
     * data source's 10-second check is always true.
     */
    public var lastUpdateTime: Long = 0L
    public  lateinit var layoutManager: WaterfallFlowLayoutManager
    /**
     * Multiplier applied to every brick's base size; stays 1.0 until updateBrickLayout assigns it.
     */
    private var scale: Float = 1.0f
    /**
     * Width at the last layout computation, so a configuration change that keeps the width skips
     * recomputation.
     */
    private var screenWidth: Int = 0

    /**
     * False when prefs are unavailable or the key is unset; it reads the same key that
     * saveScaleShow writes.
     */
    private fun readScaleShow(): Boolean =
        MApp.context.prefs?.getBoolean("__dash_scale_show_${did}", false) ?: false

    val isScaleShown: Boolean get() = readScaleShow()

    companion object {
        fun newInstance(id: Long): DashboardFragment = DashboardFragment().apply {
            arguments = Bundle().apply { putLong("did", id) }
        }
    }

    fun saveInterval(value: Int) {
        MApp.context.prefs?.edit()?.putInt("__dash_interval_$did", value)?.apply()
    }
    fun saveScaleShow(value: Boolean) {
        MApp.context.prefs?.edit()?.putBoolean("__dash_scale_show_$did", value)?.apply()
    }

    /**
     * Order matters: the wrapper and layoutManager must be assigned before updateBrickLayout calls
     * changeLayoutConfig, and intervalHelper is lateinit, so it is assigned before refresh runs
     * the data source that touches it.
     */
    override fun initView(contendView: View, savedInstanceState: Bundle?) {
        EventReport.reportEvent("pv", "dashboard", did.toString())
        detail = DashboardManager.getDetail(did)

        refreshLoadWrapper =
            object : SimpleRecycleViewRefreshLoadWrapperV2<DashboardBrickItem>(
                requireContext(),
                lifecycleScope
            ) {
                override fun updateList(
                    listData: ArrayList<DashboardBrickItem>,
                    newData: List<DashboardBrickItem>
                ) {
                    // The diff is taken before listData is cleared; computing it afterwards would
                    // compare the new list with itself.
                    val result = DiffUtil.calculateDiff(
                            DashboardBrickItemDiffUtil(listData,  newData)
                    )

                    listData.clear()
                    listData.addAll(newData)
                    result.dispatchUpdatesTo(this.recyclerView!!.adapter!!)

                }

                // Never reports a last page; load-more is turned off separately with
                // disableLoadMore.
                override fun checkLastPage(data: List<DashboardBrickItem>): Boolean {
                    return false
                }

                override fun onError(e: Throwable?) {
                    showBottomToast(requireContext(), e?.message)
                }
            }

        val firstLoadingBinding = ViewFirstLoadingBinding.inflate(layoutInflater, null, false)
        val emptyBinding = ViewEmptyBinding.inflate(layoutInflater, null, false)

        // The bindings are inflated without a parent, so explicit LayoutParams are set: the
        // loading view fills the screen, and the empty view spans the screen width.
        firstLoadingBinding.root.layoutParams = ViewGroup.LayoutParams(
            UIUtils.getScreenWidth(requireContext()),
            UIUtils.getScreenHeight(requireContext())
        )
        emptyBinding.root.layoutParams = ViewGroup.LayoutParams(
            UIUtils.getScreenWidth(requireContext()),
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        emptyBinding.helper.setOnClickListener {
            Router.openUrl(activity, "${baseWebUrl}core_data/helper_android?__titleType=1")
        }

        firstLoadingBinding.lockRefresh.isIndeterminate = true

        val horizontalSpacing = 65.dpToPx()
        val verticalSpacing = 50.dpToPx()

        layoutManager = object : WaterfallFlowLayoutManager(
            horizontalSpacing,
            verticalSpacing,
            0, 0, 0, 0
        ) {
            // Returns the item size plus an optional padding size. With status 0 and a position
            // inside dataList, the base size is multiplied by scale, so a 300x150 brick at scale
            // 1.2 measures 360x180 with no padding. A position past the list gets the manager's
            // width and 40dp height, and any other status gets the full width and height.
            override fun measureItemWithPadding(
                position: Int,
                recycler: RecyclerView.Recycler,
                state: RecyclerView.State
            ): Pair<Size, Size?> {
                when (refreshLoadWrapper.currentStatus) {
                    0 -> {
                        if (position < refreshLoadWrapper.dataList.size) {
                            val item = refreshLoadWrapper.dataList[position]
                            val size = item.getBrickSize()
                            return Pair(
                                Size((size.width * scale).toInt(), (size.height * scale).toInt()),
                                null
                            )
                        }
                        return Pair(Size(width, 40.dpToPx()), Size(0, 0))
                    }

                    else -> {
                        return Pair(Size(width, height), Size(0, 0))
                    }
                }
            }
        }

        // Sets scale and column widths before any measurement; it needs layoutManager to exist.
        updateBrickLayout()

        refreshLoadWrapper.setLoadingView(firstLoadingBinding.root)
        refreshLoadWrapper.setEmptyView(emptyBinding.root)
        refreshLoadWrapper.refreshLayout = contendView.findViewById(R.id.refreshLayout)
        refreshLoadWrapper.recyclerView = contendView.findViewById(R.id.recyclerView)
        refreshLoadWrapper.layoutManager = layoutManager
        refreshLoadWrapper.disableLoadMore()

        // Each delegate matches one brickInfo.layout code. It sizes the recycled view with the
        // same scale the layout manager measures with, so the view matches its slot; items with
        // any other code match no delegate.
        refreshLoadWrapper.addItemViewDelegate(object :
            ItemViewDelegate<DashboardBrickItem> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_brick_dash_22
            }

            override fun isForViewType(item: DashboardBrickItem, position: Int): Boolean {
                return item.brickInfo.layout == 22
            }

            // Holders are recycled, so each bind resets the size from the current item; bind also
            // gets lastUpdateTime and the delete and edit callbacks.
            override fun convert(holder: ViewHolder, item: DashboardBrickItem, _pos: Int) {
                val layout = item.getBrickSize()
                val lp = holder.convertView.layoutParams
                lp.width = (layout.width * scale).toInt()
                lp.height = (layout.height * scale).toInt()
                val brickShow = holder.getView<DashboardBrickView>(R.id.brickShow)
                brickShow.bind(
                    item,
                    lastUpdateTime,
                    ::delBrick,
                    ::enterEditModel,
                    lifecycleScope
                )
            }
        })

        refreshLoadWrapper.addItemViewDelegate(object :
            ItemViewDelegate<DashboardBrickItem> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_brick_dash_42
            }

            override fun isForViewType(item: DashboardBrickItem, position: Int): Boolean {
                return item.brickInfo.layout == 42
            }

            // Same sizing and binding as the layout 22 delegate; only the layout resource and
            // matched code differ.
            override fun convert(holder: ViewHolder, item: DashboardBrickItem, position: Int) {
                val layout = item.getBrickSize()
                val lp = holder.convertView.layoutParams
                lp.width = (layout.width * scale).toInt()
                lp.height = (layout.height * scale).toInt()
                val brickShow = holder.getView<DashboardBrickView>(R.id.brickShow)
                brickShow.bind(
                    item,
                    lastUpdateTime,
                    ::delBrick,
                    ::enterEditModel,
                    lifecycleScope
                )
            }
        })

        refreshLoadWrapper.addItemViewDelegate(object :
            ItemViewDelegate<DashboardBrickItem> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_brick_dash_44
            }

            override fun isForViewType(item: DashboardBrickItem, position: Int): Boolean {
                return item.brickInfo.layout == 44
            }

            override fun convert(holder: ViewHolder, item: DashboardBrickItem, position: Int) {
                val layout = item.getBrickSize()
                val lp = holder.convertView.layoutParams
                lp.width = (layout.width * scale).toInt()
                lp.height = (layout.height * scale).toInt()
                val brickShow = holder.getView<DashboardBrickView>(R.id.brickShow)
                brickShow.bind(
                    item,
                    lastUpdateTime,
                    ::delBrick,
                    ::enterEditModel,
                    lifecycleScope
                )
            }
        })

        // Runs as suspend code and ignores page. A failed sync counts as 0, and a failed fetch
        // leaves detail unchanged, so the result falls back to the cached items or to an empty
        // list.
        refreshLoadWrapper.setDataSource { page ->
            MainActivity.setReviewMode(false)

            val syncCount = withContext(Dispatchers.IO) {
                try {
                    V3SyncManager.syncThrottled()
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
            }

            val detail = withContext(Dispatchers.IO) {
                var newDetail: DashboardDetail? = null
                try {
                    // Passes the cached updateTime, or 0 when nothing is cached; a non-null result
                    // is saved before it is returned.
                    newDetail = DashboardManager.fetchDetail(did, this@DashboardFragment.detail?.updateTime ?: 0)
                    if (newDetail != null) DashboardManager.saveDetail(newDetail)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                newDetail
            }

            var hasChanged = false
            if (detail != null) {
                this@DashboardFragment.detail = detail
                hasChanged = true
            }

            val timeElapsed = System.currentTimeMillis() - lastUpdateTime > 10000L
            // Cancels the pending tick and runs it at once on the main thread. For example, a diff
            // 4 s ago with no synced changes and no new detail skips this branch.
            if (syncCount > 0 || hasChanged || timeElapsed) {
                intervalHelper.cancel()
                lifecycleScope.launch(Dispatchers.Main) {
                    intervalHelper.runNow()
                }
            }

            this@DashboardFragment.detail?.items ?: emptyList()
        }

        // Values are milliseconds, matching setIntervalMillis and the 30000 floor in loadInterval;
        // each tick calls doDiff.
        val interval = loadInterval()
        intervalHelper = IntervalHelper(interval.toLong()) {
            doDiff()
        }


        refreshLoadWrapper.recyclerView?.itemAnimator = NoUpdateItemAnimator()
        // Shows cached bricks at once, before the first fetch returns.
        detail?.let { refreshLoadWrapper.dataList.addAll(it.items) }

        refreshLoadWrapper.refresh()
        intervalHelper.scheduleNext()

        // Only inside MainActivity: the tab bar and parent title hide once the layout manager's
        // vertical offset exceeds 10dp and reappear at or below it.
        refreshLoadWrapper.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val offset = layoutManager.verticalOffset
                Log.d("DashboardFragment","onScrolled: offset=$offset, dy=$dy")
                if (activity is MainActivity) {
                    if (offset > 10.dpToPx()) {
                        (activity as MainActivity).hideTabNav()
                        (parentFragment as? HomeFragment)?.hideTitle()
                    } else {
                        (activity as MainActivity).showTabNav()
                        (parentFragment as? HomeFragment)?.showTitle()
                    }
                }
            }
        })
    }

    /**
     * Stops periodic diffs while hidden; onVisible reschedules them and refreshes, so returning to
     * the page triggers a fetch.
     */
    override fun onInvisible() {
        super.onInvisible()
        intervalHelper.cancel()
    }

    override fun onVisible() {
        super.onVisible()
        intervalHelper.scheduleNext()
        refreshLoadWrapper.refresh()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes only when the width differs from the last computation, as after a rotation.
        if (UIUtils.getScreenWidth(requireContext()) != screenWidth) {
            updateBrickLayout()
        }
    }

    /**
     * Uses the screen width minus a 20dp inset and 3 as rowBlockSum. Two or fewer columns give a
     * card width at 60% of the factor; more columns give the wide card width at the full factor.
     * scale is assigned after the layout config is updated.
     */
    private fun updateBrickLayout() {
        screenWidth = UIUtils.getScreenWidth(requireContext())
        val horizontalInset = 20.dpToPx()
        val spaceSize = screenWidth - horizontalInset
        val rowBlockSum = 3
        var (scaleFactor: Float, rawCol: Int) = BrickLayoutHelper.computeLayout(spaceSize, readScaleShow(), rowBlockSum)

        val itemWidth = if (rawCol <= 2) {
            (OriginBrickManager.getCardWidth(scaleFactor * 0.6f))
        } else {
            OriginBrickManager.getWideCardWidth(scaleFactor)
        }
        layoutManager.changeLayoutConfig(
            65.dpToPx(),
            50.dpToPx(),
            0,
            0,
            itemWidth,
            OriginBrickManager.getCardWidth(scaleFactor)
        )
        scale = scaleFactor
    }

    /**
     * Deletes by pid. On success it tracks the removal by brick id, shows a toast and refreshes;
     * otherwise it shows the server message, and exceptions get a generic toast.
     */
    public fun delBrick(item: DashboardBrickItem) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val response = AppApi.service.brickDel(did, item.pid)
                if (response.isSuccess) {
                    CollectAgent.track("widget_remove", mapOf("brick_id" to item.brickInfo.id.toString()))
                    showAltToast(activity, "删除成功")
                    refreshLoadWrapper.refresh()
                } else {
                    showBottomToast(activity, "删除出错,请稍后重试:${response.msg}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showBottomToast(activity, "删除出错,请稍后重试")
            }
        }
    }

    /**
     * One timestamp is stamped first and shared by every reload. It returns early without a
     * RecyclerView, and only attached children reload; others receive the new timestamp when next
     * bound.
     */
    fun doDiff() {
        lastUpdateTime = System.currentTimeMillis()
        Log.d("DashboardFragment","doDiff: .....")
        refreshLoadWrapper.recyclerView
            ?: return
        for (i in 0 until refreshLoadWrapper.recyclerView!!.childCount) {
            val view =
                refreshLoadWrapper.recyclerView!!.getChildAt(i).findViewById<DashboardBrickView>(R.id.brickShow)
            view?.load(lastUpdateTime, lifecycleScope)
        }
    }

    /**
     * The raw value goes to the running timer; loadInterval's non-VIP floor applies only when the
     * value is read back.
     */
    fun setInterval(value: Int) {
        saveInterval(value)
        intervalHelper.setIntervalMillis(value.toLong())
    }

    /**
     * apply updates the in-memory prefs at once, so updateBrickLayout's readScaleShow sees the new
     * flag.
     */
    fun setScaleShow(value: Boolean) {
        saveScaleShow(value)
        updateBrickLayout()
    }

    /**
     * Does nothing without a detail. The callback replaces the cached detail and, only while the
     * fragment is added and has a view, swaps the list and notifies the adapter.
     */
    fun enterEditModel() {
        detail?.let {
            val intent = Intent(activity, DashboardEditActivity::class.java)
            intent.putExtra("dashboardID", did)
            intent.putExtra("zoomShow", readScaleShow())
            DashboardManager.pair = Pair(it, { newDetail ->
                detail = newDetail
                if(isAdded && view!=null) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            try {
                                refreshLoadWrapper.dataList.clear()
                                refreshLoadWrapper.dataList.addAll(newDetail.items)
                                refreshLoadWrapper.displayAdapter?.notifyDataSetChanged()
                            } catch (e: CancellationException) {
                                // ignore
                            }
                        }
                }
            })
            startActivity(intent)
        }
    }


    fun getInterval() = loadInterval()

    /**
     * Reads 0 when the key is unset. For non-VIP users, a nonzero value below 30000 is raised to
     * 30000 and saved back, so 10000 becomes 30000; 0 and values of 30000 or more pass through.
     */
    fun loadInterval(): Int {
        val default = MApp.context.prefs?.getInt("__dash_interval_$did", 0) ?: 0
        val i = if (!UserCenter.isVip && (default != 0 && default < 30000)) {
            val v = 30000
            MApp.context.prefs?.edit()?.putInt("__dash_interval_$did", v)?.apply()
            v
        } else {
            default
        }
        return i
    }


}
