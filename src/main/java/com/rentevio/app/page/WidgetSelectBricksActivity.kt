/*
 * Lets the user pick a dashboard brick to show in a home-screen widget. onCreate reads the widget
 * id and brick layout code from the intent, then initView builds a refresh/load wrapper with
 * loading and empty views and two item delegates. Its data source gathers bricks from
 * DashboardManager's cached dashboards for the current user and keeps only those matching the
 * requested layout. Tapping a brick or its row calls launchBrickAction, which connects the widget
 * to that brick, reschedules widget work, opens the home screen and finishes the activity.
 */
package com.rentevio.app.page

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.adtroop.gothrough.UIUtils
import com.base.framework.annonation.UI
import com.base.framework.helper.SimpleRecycleViewRefreshLoadWrapperV2
import com.rentevio.app.R
import com.rentevio.app.UserCenter
import com.rentevio.app.brick.container.dashboard.DashboardBrickItem
import com.rentevio.app.brick.container.dashboard.DashboardManager
import com.rentevio.app.brick.container.dashboard.getBrickSize
import com.rentevio.app.brick.view.DashboardBrickView
import com.rentevio.app.databinding.ViewEmptyListBinding
import com.rentevio.app.databinding.ViewFirstLoadingBinding
import com.rentevio.app.util.showBottomToast
import com.rentevio.app.widget.WidgetConfigCenter
import com.rentevio.app.widget.WidgetUpdateManager
import com.rentevio.base.AppBaseActivity
import com.rentevio.base.PV
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 数据选择Activity
 *
 */
@UI(
    value = R.layout.activity_brick_widget_select,
    statusBarColor = Color.BLACK,
    immersion = true,
    immersionDark = false,
)
@PV("widgetSelect")
class WidgetSelectBricksActivity : AppBaseActivity() {

    /**
     * Filled from the "widgetId" extra, with -1 when absent, and read by launchBrickAction when
     * connecting the widget.
     */
    var widgetId: Int = 0
    /**
     * Filled from the "layout" extra, with -1 when absent; the data source keeps only bricks whose
     * brickInfo.layout equals this value.
     */
    var layout: Int = 0

    private lateinit var refreshLoadWrapper: SimpleRecycleViewRefreshLoadWrapperV2<DashboardBrickItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already set while the base class runs its
        // own onCreate.
        immersionFitsSystem = true
        super.onCreate(savedInstanceState)


        widgetId = intent.getIntExtra("widgetId", -1)
        layout = intent.getIntExtra("layout", -1)
        if (widgetId == -1 || layout == -1) {
            finish()
        }

        initView()
    }

    private fun initView() {
        refreshLoadWrapper = object : SimpleRecycleViewRefreshLoadWrapperV2<DashboardBrickItem>(this@WidgetSelectBricksActivity) {
            override fun onError(throwable: Throwable?) {
                showBottomToast(this@WidgetSelectBricksActivity, throwable?.message)
            }

            // Every loaded list is reported as not being the last page.
            override fun checkLastPage(data: MutableList<DashboardBrickItem>): Boolean = false
        }

        val mLoadingView = ViewFirstLoadingBinding.inflate(layoutInflater, null, false)
        val mEmptyView = ViewEmptyListBinding.inflate(layoutInflater, null, false)

        // The loading view takes the full screen size, while the empty view takes the screen width
        // and matches its parent's height.
        mLoadingView.root.layoutParams = ViewGroup.LayoutParams(
            UIUtils.getScreenWidth(this), UIUtils.getScreenHeight(this)
        )
        mEmptyView.root.layoutParams = ViewGroup.LayoutParams(
            UIUtils.getScreenWidth(this), ViewGroup.LayoutParams.MATCH_PARENT
        )
        mLoadingView.lockRefresh.isIndeterminate = true

        refreshLoadWrapper.apply {
            setLoadingView(mLoadingView.root)
            setEmptyView(mEmptyView.root)
            setRefreshLayout(findViewById<SmartRefreshLayout>(R.id.refreshLayout))
            setRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))

            addItemViewDelegate(object : ItemViewDelegate<DashboardBrickItem> {

                override fun getItemViewLayoutId(): Int = R.layout.item_brick_widget_select

                // Only layout code 22 uses this row layout.
                override fun isForViewType(item: DashboardBrickItem, position: Int): Boolean {
                    return item.brickInfo.layout == 22
                }

                override fun convert(holder: ViewHolder, item: DashboardBrickItem, position: Int) {
                    val size = item.getBrickSize()
                    // Every item reaching this delegate has layout 22, so the 0.6 rate applies: a
                    // 300x200 brick is drawn at 180x120.
                    val scaleRate = if (item.brickInfo.layout != 22) 0.5f else 0.6f

                    holder.getView<TextView>(R.id.title).text = item.brickInfo.title
                    holder.getView<TextView>(R.id.desc).text = item.brickInfo.desc

                    val view = holder.getView<DashboardBrickView>(R.id.brick)
                    val params = view.layoutParams
                    // toInt() truncates, so 300 * 0.6 = 180.0 gives 180, and a fractional result
                    // such as 125.5 gives 125.
                    params.width = (size.width * scaleRate).toInt()
                    params.height = (size.height * scaleRate).toInt()
                    view.bindForEdit(item, lifecycleScope)

                    // Both the brick view and the whole row run this same action, which returns
                    // the Job started by launchBrickAction.
                    val action = {
                        launchBrickAction(this@WidgetSelectBricksActivity, item)
                    }
                    view.setOnClickListener { onBrickClick(action, it) }
                    holder.itemView.setOnClickListener { onItemClick(action, it) }
                }

                // The clicked view is passed in but not used, and each handler just runs the
                // action.
                private fun onBrickClick(action: () -> Job, view: View?) = action()
                private fun onItemClick(action: () -> Job, view: View?) = action()

            })

            addItemViewDelegate(object : ItemViewDelegate<DashboardBrickItem> {

                override fun getItemViewLayoutId(): Int = R.layout.item_brick_widget_select_4w

                override fun isForViewType(item: DashboardBrickItem, position: Int): Boolean {
                    // Integer division matches codes 40 through 49: 41 / 10 == 4 matches, while 22
                    // / 10 == 2 does not.
                    return item.brickInfo.layout / 10 == 4
                }

                override fun convert(holder: ViewHolder, item: DashboardBrickItem, position: Int) {
                    val size = item.getBrickSize()
                    // Codes 40 through 49 are never 22, so this delegate always scales by 0.5: a
                    // 400x200 brick becomes 200x100.
                    val scaleRate = if (item.brickInfo.layout != 22) 0.5f else 0.6f

                    holder.getView<TextView>(R.id.title).text = item.brickInfo.title
                    holder.getView<TextView>(R.id.desc).text = item.brickInfo.desc

                    val view = holder.getView<DashboardBrickView>(R.id.brick)
                    val params = view.layoutParams
                    params.width = (size.width * scaleRate).toInt()
                    params.height = (size.height * scaleRate).toInt()
                    view.bindForEdit(item, lifecycleScope)

                    val action = {
                        launchBrickAction(this@WidgetSelectBricksActivity, item)
                    }
                    view.setOnClickListener { onBrickClick(action, it) }
                    holder.itemView.setOnClickListener { onItemClick(action, it) }
                }

                private fun onBrickClick(action: () -> Job, view: View?) = action()
                private fun onItemClick(action: () -> Job, view: View?) = action()

            })

            // A null cached list yields an empty list. Otherwise each dashboard's detail items are
            // appended, with a null detail adding nothing. The result is then filtered in place to
            // the requested layout. For example, if dashboards hold bricks with codes 22 and 41,
            // and 22 again, a request for layout 22 keeps two items.
            setDataSource {
                DashboardManager.getCachedList(UserCenter.uid)?.run {
                    val items = mutableListOf<DashboardBrickItem>()
                    forEach {
                        items.addAll(DashboardManager.getDetail(it.id)?.items ?: emptyList())
                    }

                    return@setDataSource items.apply {
                        retainAll { it.brickInfo.layout == this@WidgetSelectBricksActivity.layout }
                    }
                } ?: emptyList()
            }

            // Starts the first load through the data source above.
            refresh()
        }
    }
}

/**
 * Runs in the activity's lifecycleScope and uses the activity parameter, not the extension
 * receiver. The widget is connected to the brick and updates are rescheduled in that order, before
 * the user is sent home.
 */
private fun WidgetSelectBricksActivity.launchBrickAction(
    activity: WidgetSelectBricksActivity,
    item: DashboardBrickItem
) = activity.lifecycleScope.launch {
    WidgetUpdateManager.connect(activity.widgetId, item)
    WidgetConfigCenter.reschedule()
    // An ACTION_MAIN intent with CATEGORY_HOME opens the launcher; FLAG_ACTIVITY_NEW_TASK starts
    // it in its own task.
    val launchIntent = Intent(Intent.ACTION_MAIN).apply {
        addCategory(Intent.CATEGORY_HOME)
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    activity.startActivity(launchIntent)
    // Finishing after the launcher starts removes this picker from the back stack.
    activity.finish()
}
