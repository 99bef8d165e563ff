/*
 * Shows one dashboard's bricks in a waterfall grid so the user can reorder them by dragging,
 * delete selected ones, and then save or discard the result. The working list `items` is copied
 * from the cached `DashboardManager.pair` and given to `DashboardEditAdapter`. Drags, deletes and
 * restores each replace its contents and then dispatch a DiffUtil result to the adapter.
 * `selectedPids` is shared with the adapter, and the adapter calls `selectChange` when the
 * selection changes. Saving sends the current pid order to `AppApi`, rebuilds the cached detail in
 * that order and finishes the activity. Closing reverts to the cached order first.
 */
package com.rentevio.app.brick.container.dashboard

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.adtroop.gothrough.UIUtils
import com.base.framework.annonation.UI
import com.base.framework.expand.recycler.WaterfallFlowLayoutManager
import com.report.EventReport
import com.rentevio.app.MainActivity
import com.rentevio.app.R
import com.rentevio.app.brick.DashboardBrickItemDiffUtil
import com.rentevio.app.brick.OriginBrickManager
import com.rentevio.app.databinding.FragmentDashEditBinding
import com.rentevio.app.expend.dpToPx
import com.rentevio.app.helper.BrickLayoutHelper
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.page.home.NoUpdateItemAnimator
import com.rentevio.app.util.showAltToast
import com.rentevio.app.util.showBottomToast
import com.rentevio.app.util.showLoadingDialogForActivity
import com.rentevio.app.util.showStyledToast
import com.rentevio.base.AppBaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

@UI(R.layout.fragment_dash_edit, immersion = true)
class DashboardEditFragment : AppBaseFragment() {

    companion object {
        /**
         * Argument keys, read back by the `did` and `zoomToShow` getters on every access.
         */
        const val KEY_DID = "did"
        const val KEY_ZOOM_TO_SHOW = "zoomToShow"

        /**
         * 创建 DashboardEditFragment，传入仪表盘 ID
         */
        fun newInstance(did: Long, zoomToShow: Boolean): DashboardEditFragment {
            val f = DashboardEditFragment()
            f.arguments = Bundle().apply {
                putLong(KEY_DID, did)
                putBoolean(KEY_ZOOM_TO_SHOW, zoomToShow)
            }
            return f
        }
    }

    /**
     * Read from the arguments each time it is used, so it falls back to 0 when there are no
     * arguments or the key was never set.
     */
    private val did: Long
        get() = arguments?.getLong(KEY_DID) ?: 0L

    private val zoomToShow: Boolean
        get() = arguments?.getBoolean(KEY_ZOOM_TO_SHOW) ?: false

    private lateinit var binding: FragmentDashEditBinding
    private lateinit var adapter: DashboardEditAdapter
    private lateinit var layoutManager: WaterfallFlowLayoutManager
    /**
     * The editable copy of the dashboard's bricks, in display order, and the list the adapter is
     * built with. Every edit clears and refills this same list instead of assigning a new one.
     */
    private lateinit var items: MutableList<DashboardBrickItem>

    private var screenWidth: Int = 0
    /**
     * Set by `updateLayoutSize` and used to scale brick sizes during measuring. The adapter
     * receives it by value at construction, so it must be computed before any adapter is built.
     */
    private var zoomRatio: Float = 1f
    /**
     * Selected brick pids, shared with the adapter. Emptied after each delete.
     */
    private val selectedPids = HashSet<String>()

    /**
     * Recomputes the zoom and the grid spacing from the screen width minus 20dp. It calls
     * `layoutManager`, so it can only run after that lateinit field is assigned. When the span
     * count is 2 or less, the gap is the card width at 0.6 of the ratio; otherwise it is the
     * wide-card width at the full ratio.
     */
    private fun updateLayoutSize() {
        screenWidth = UIUtils.getScreenWidth(requireContext())
        val (ratio, spanCount) = BrickLayoutHelper.computeLayout(
            screenWidth - 20.dpToPx(),
            zoomToShow,
            3,
        )
        val gap = if (spanCount <= 2) OriginBrickManager.getCardWidth(ratio * 0.6f)
                  else OriginBrickManager.getWideCardWidth(ratio)
        layoutManager.changeLayoutConfig(
            65.dpToPx(),
            50.dpToPx(),
            0,
            0,
            gap,
            OriginBrickManager.getCardWidth(ratio),
        )
        zoomRatio = ratio
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        binding = FragmentDashEditBinding.bind(view)
        EventReport.reportEvent("pv", "dashboard-edit", did.toString())

        val dashboardDetailHolder = DashboardManager.pair
        // Takes a mutable copy of the cached items, so edits do not touch the cache until a save
        // succeeds.
        items = dashboardDetailHolder?.first?.items?.toMutableList() ?: mutableListOf()
        // With nothing to edit, the activity is finished and setup stops here, so the adapter and
        // listeners are never created.
        if (items.isEmpty()) {
            showBottomToast(activity, "仪表盘未加载或者仪表盘为空")
            return activity.finish()
        }

        layoutManager = object : WaterfallFlowLayoutManager(
            0, 0, 0
        ) {
            // Brick positions report their raw brick size scaled by `zoomRatio`; for example, a
            // 200x100 brick at zoom 0.5 measures 100x50. Any position past the end of `items` gets
            // a full-width, 40dp-high placeholder.
            override fun measureItemWithPadding(
                position: Int,
                recycler: RecyclerView.Recycler,
                state: RecyclerView.State
            ): Pair<Size, Size?> {
                // 对于数据项，使用真实盒子尺寸计算
                return if (position < items.size) {
                    val item = this@DashboardEditFragment.items[position]
                    val rawSize = item.getBrickSize()
                    val zoom = zoomRatio
                    Pair(Size((rawSize.width * zoom).toInt(), (rawSize.height * zoom).toInt()), null)
                } else {
                    // 占位项使用固定大小
                    Pair(Size(width, 40.dpToPx()), Size(0, 0))
                }
            }
        }
        // Must come after the layout manager above is assigned and before the adapter below, which
        // captures `zoomRatio`.
        updateLayoutSize()

        // Sets the initial button state: disabled, with no count.
        selectChange()
        binding.delSelect.setOnClickListener {
            Log.d("delSelect", "initView: ${selectedPids.joinToString()}")
            if (selectedPids.isNotEmpty()) {
                // The diff is calculated from the old and new lists before `items` is cleared.
                // Only then is the list refilled and the result dispatched, so the adapter sees
                // removals that match its contents.
                val newItems = items.filter { !selectedPids.contains(it.pid) }
                val diffCallback = DashboardBrickItemDiffUtil(items, newItems)
                val diffResult = DiffUtil.calculateDiff(diffCallback)
                items.clear()
                items.addAll(newItems)
                diffResult.dispatchUpdatesTo(adapter)
                selectedPids.clear()
                selectChange()
            }

        }

        binding.recyclerView.layoutManager = layoutManager

        adapter = DashboardEditAdapter(
            zoomRatio,
            lifecycleScope,
            items,
            selectedPids
        ) {
            selectChange()
        }
        binding.recyclerView.adapter = adapter
        // Uses `NoUpdateItemAnimator` for the grid's item animations.
        binding.recyclerView.itemAnimator = NoUpdateItemAnimator()

        binding.save.setOnClickListener {
            saveItems()
        }
        binding.close.setOnClickListener {
            restoreItems()
        }
        // 1. 创建ItemTouchHelper.Callback，处理移动事件
        val callback = object : ItemTouchHelper.Callback() {
            // Bricks can be dragged in all four directions, but swipe is disabled because the
            // swipe flags are 0.
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                val dragFlags =
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                return makeMovementFlags(dragFlags, 0)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Rebuilds the order from a copy of the adapter's items. For example, dragging
                // from 0 to 3 in a 5-item list removes the item, clamps 3 to the 4-item size, and
                // inserts it at index 3.
                val fromPosition = viewHolder.absoluteAdapterPosition
                val toPosition = target.absoluteAdapterPosition
                // 交换位置
                val oldItemList = adapter.items.map { it.copy() }.toMutableList()
                val item = oldItemList.removeAt(fromPosition)
                // 限制目标位置不越界
                val targetPosition = min(max(0, toPosition), oldItemList.size)
                Log.d(
                    "onMove",
                    "onMove: fromPosition=$fromPosition  toPosition=$toPosition size = ${items.size} targetPosition=$targetPosition"
                )
                oldItemList.add(targetPosition, item)
                val diffCallback =
                    com.rentevio.app.brick.DashboardBrickItemDiffUtil(items, oldItemList)
                val diffResult = DiffUtil.calculateDiff(diffCallback)
                items.clear()
                items.addAll(oldItemList)
                diffResult.dispatchUpdatesTo(adapter)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // 不需要处理滑动删除
            }
        }

        // 2. 创建ItemTouchHelper实例并绑定到RecyclerView
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
    }

    /**
     * Rebuilds only when the screen width actually changed. A new adapter is needed because the
     * zoom is fixed at adapter construction.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (UIUtils.getScreenWidth(requireContext()) != screenWidth) {
            updateLayoutSize()
            adapter = DashboardEditAdapter(zoomRatio, lifecycleScope, items, selectedPids) { selectChange() }
            binding.recyclerView.adapter = adapter
        }
    }

    /**
     * The local `items` is the cached list and shadows the field. If the pid sequences match,
     * nothing was edited and the activity finishes at once. For example, cached a,b,c against
     * edited b,a,c has the same size but a different joined string, so the cached order is
     * animated back in first.
     */
    private fun restoreItems() {
        val items = DashboardManager.pair?.first?.items ?: emptyList()
        if (items.size == this.items.size && items.joinToString(",") { it.pid } == this.items.joinToString(
                ","
            ) { it.pid }
        ) {
            activity.finish()
            return
        }
        showStyledToast(activity, "仪表盘恢复未编辑状态")
        val diffCallback =
            com.rentevio.app.brick.DashboardBrickItemDiffUtil(this.items, items)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        this.items.clear()
        this.items.addAll(items)
        diffResult.dispatchUpdatesTo(adapter)
        // 延迟地进行操作
        Handler(Looper.getMainLooper()).postDelayed({
            activity.finish()
        }, 300)
    }

    /**
     * For example, 2 selected gives "删除选中(2)"; with none selected there is no count and the button
     * is disabled.
     */
    private fun selectChange() {
        binding.delSelect.text =
            "删除选中" + (if (selectedPids.isNotEmpty()) "(${selectedPids.size})" else "")
        binding.delSelect.isEnabled = selectedPids.isNotEmpty()
    }

    private fun saveItems() {
        // Captures the order at the moment of tapping; this same list later orders the cache.
        val pids = items.map { it.pid }
        val requestBody = mapOf(
                "id" to did,
                "pids" to pids
            ).toRequestBody()
        lifecycleScope.launch(Dispatchers.Main) {
            val dialog = activity.showLoadingDialogForActivity()
            // The request runs on IO. Any exception becomes a failure with an empty message
            // instead of propagating.
            val (success, errorMessage) = withContext(Dispatchers.IO) {
                try {
                    val body = AppApi.service.dashboardUpdate(requestBody)
                    // Uses a default failure message when the server sends none.
                    Pair(body.isSuccess, body.msg ?: "更新失败")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Pair(false, "")
                }
            }
            dialog.dismiss()
            if (success) {
                showAltToast(activity, "更新成功")
                MainActivity.updateEvent.dispatch(true)
                // 更新本地缓存
                val pair = DashboardManager.pair
                val detail = pair?.first
                if (detail != null) {
                    // Keeps only the cached bricks whose pid was saved, ordered by position in
                    // `pids`. For example, pids c,a over cached a,b,c gives c,a.
                    val dashboardShared =
                        detail.items.filter { it.pid in pids }
                            .sortedBy { pids.indexOf(it.pid) }
                    val dashDetail =
                        DashboardDetail(System.currentTimeMillis(), detail.id, dashboardShared)
                    // The rebuilt detail, stamped with the current time, is cached and handed to
                    // the callback stored with the cached pair.
                    DashboardManager.saveDetail(dashDetail)
                    DashboardManager.pair?.second?.invoke(dashDetail)
                }
                Handler(Looper.getMainLooper()).postDelayed({
                    activity.finish()
                }, 300)
            } else {
                // On failure, shows the message and reverts through `restoreItems`, which also
                // finishes the activity.
                showBottomToast(activity, errorMessage)
                restoreItems()
            }
        }
    }
}
