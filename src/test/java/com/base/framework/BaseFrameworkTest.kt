/*
 * Exercises framework UI pieces under Robolectric: an activity set up only through the @UI and
 * @ToolBar annotations, the paging refresh/load wrapper around a RecyclerView, the waterfall
 * layout manager and the tab navigation view. JUnit makes a new instance per test, so each test
 * gets its own ListActivity, built in a field initializer, which hosts every view under test. The
 * list tests share the pages map and the nextPage gate: the data source reads rows by page index
 * and suspends on nextPage for every page after the first. A test can therefore assert on page 0
 * alone before releasing the rest.
 */
package com.base.framework

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.framework.annonation.ToolBar
import com.base.framework.annonation.UI
import com.base.framework.expand.recycler.WaterfallFlowLayoutManager
import com.base.framework.helper.SimpleRecycleViewRefreshLoadWrapperV2
import com.base.framework.toolbar.ToolBarActivity
import com.base.framework.view.TabNavView
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

/**
 * The class body is empty, so its layout, title and back icon come only from the two annotations,
 * which the first test reads back.
 */
@UI(R.layout.view_bundle_recycleview)
@ToolBar(title = "Bricks", needBack = true, backIcon = R.drawable.back)
class ListActivity : ToolBarActivity()

@RunWith(RobolectricTestRunner::class)
class BaseFrameworkTest {
    /**
     * setup() takes the activity through create, start and resume, so its views exist before the
     * later field initializers use it as a Context.
     */
    private val activity = Robolectric.buildActivity(ListActivity::class.java).setup().get()
    /**
     * Rows by page index; an index with no entry makes the data source throw, which is how a test
     * asks for a failed load.
     */
    private val pages = HashMap<Int, List<String>>()
    private val emptyView = TextView(activity)
    private val errorView = TextView(activity)
    /**
     * Gate for every page after the first; completing it once releases all later loads, since
     * await on a completed deferred returns at once.
     */
    private val nextPage = CompletableDeferred<Unit>()

    /**
     * Drains the main looper, so pending layout passes and posted load results are applied before
     * a test asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun wrapper() = object : SimpleRecycleViewRefreshLoadWrapperV2<String>(activity) {
        // Judged on size alone with a threshold of 8; the load-more test's first page has exactly
        // 8 rows and its second page 1.
        override fun checkLastPage(data: List<String>) = data.size >= 8
    }.apply {
        refreshLayout = activity.findViewById(R.id.refreshLayout)
        recyclerView = activity.findViewById(R.id.recyclerView)
        loadingView = View(activity)
        // Qualified with this@BaseFrameworkTest because inside apply the wrapper's own emptyView
        // and errorView properties shadow the test's fields.
        emptyView = this@BaseFrameworkTest.emptyView
        errorView = this@BaseFrameworkTest.errorView
        // One delegate claims every item and binds the string into the platform simple_list_item_1
        // row, whose text1 is what texts() reads back.
        addItemViewDelegate(object : ItemViewDelegate<String> {
            override fun getItemViewLayoutId() = android.R.layout.simple_list_item_1
            override fun isForViewType(item: String, position: Int) = true
            override fun convert(holder: ViewHolder, t: String, position: Int) {
                holder.getView<TextView>(android.R.id.text1).text = t
            }
        })
        // Page 0 answers at once, later pages first wait for nextPage, and a missing entry throws
        // IOException, which the failure test uses to reach the error view.
        setDataSource { page ->
            if (page > 0) nextPage.await()
            pages[page] ?: throw IOException("offline")
        }
    }

    /** The rows the list lays out once the main looper is idle. */
    private fun rows(w: SimpleRecycleViewRefreshLoadWrapperV2<String>): List<View> {
        // Idles first so the refresh result and the layout it causes are applied; the list holds
        // only the children laid out, not every adapter item.
        idle()
        val list = w.recyclerView!!
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * mapNotNull drops rows without a text1 view instead of failing on them.
     */
    private fun texts(rows: List<View>) = rows.mapNotNull { it.findViewById<TextView>(android.R.id.text1)?.text?.toString() }

    @Test
    fun toolBarActivityShowsItsTitleAndBackFinishesIt() {
        assertEquals("Bricks", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // The root of the @UI layout becomes the activity's contentView.
        assertSame(activity.findViewById(R.id.refreshLayout), activity.contentView)
        val back = activity.findViewById<View>(R.id.toolbar_backicon)
        assertEquals(View.VISIBLE, back.visibility)
        back.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun listLoadsTheFirstPageAndAppendsTheNextOnLoadMore() {
        pages[0] = (0 until 8).map { "a$it" }
        pages[1] = listOf("b0")
        val w = wrapper().apply { refresh() }
        // binding the last rows asks for the next page
        assertEquals(pages[0], texts(rows(w)))
        // Releases the suspended page-1 request; the next rows() idles until it is appended,
        // giving a0 to a7 followed by b0.
        nextPage.complete(Unit)
        assertEquals(pages[0]!! + pages[1]!!, texts(rows(w)))
    }

    @Test
    fun listShowsTheEmptyViewForAnEmptyFirstPageAndTheErrorViewOnAFailure() {
        pages[0] = emptyList()
        val w = wrapper().apply { refresh() }
        // An empty first page leaves the empty view as the list's only child.
        assertEquals(listOf<View>(emptyView), rows(w))
        pages.clear()
        // With pages cleared, page 0 now throws, and the refresh replaces the list with the error
        // view.
        w.refresh()
        assertEquals(listOf<View>(errorView), rows(w))
    }

    @Test
    fun waterfallLayoutFollowsTheViewSizeAndAnEmptiedAdapter() {
        val items = MutableList(3) { it }
        val list = RecyclerView(activity)
        // measureItem makes every item 400 by 100 whatever its view, so placement depends only on
        // the container size.
        list.layoutManager = object : WaterfallFlowLayoutManager(0, 0, 0) {
            override fun measureItem(position: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?) = Size(400, 100)
        }
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = items.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(activity)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
        }
        // before the first layout nothing is placed yet
        list.scrollToPosition(2)
        // In a 1000-wide view two 400-wide items fit per row (800), so items 0 and 1 sit at lefts
        // 0 and 400 and item 2 wraps to 0; all three are laid out despite the earlier
        // scrollToPosition(2).
        activity.findViewById<ViewGroup>(R.id.CONTENT).addView(list, ViewGroup.LayoutParams(1000, 150))
        idle()
        fun lefts() = (0 until list.childCount).map { list.getChildAt(it).left }
        assertEquals(listOf(0, 400, 0), lefts())
        // too narrow for two in a row: each item gets its own row
        list.layoutParams = list.layoutParams.apply { width = 600 }
        idle()
        // At width 600 two items need 800, so each starts at left 0; with 100-high rows in a
        // 150-high view only two rows are laid out.
        assertEquals(listOf(0, 0), lefts())
        items.clear()
        list.adapter!!.notifyDataSetChanged()
        idle()
        // Scrolling after the adapter is emptied must still leave the list with no children.
        list.scrollBy(0, 150)
        assertEquals(0, list.childCount)
    }

    @Test
    fun tabNavViewSelectsTheTappedTab() {
        val tab = TabNavView(activity, null)
        val icons = intArrayOf(R.drawable.icon_right, R.drawable.icon_right)
        tab.setItems(icons, icons, arrayOf("Home", "Mine"))
        // Selection happens only through this listener, which copies the tapped index into
        // currentIndex.
        tab.addOnItemClickListener { index, view -> view.currentIndex = index }
        activity.findViewById<ViewGroup>(R.id.CONTENT).addView(tab)
        idle()
        // Drawn once before the flag is cleared, so the later wasInvalidated() reflects only the
        // tap.
        tab.draw(Canvas(Bitmap.createBitmap(tab.width, tab.height, Bitmap.Config.ARGB_8888)))
        shadowOf(tab).clearWasInvalidated()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // With two tabs, a point at three quarters of the width is expected to hit the second
            // tab, index 1, just above the bottom edge.
            tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, tab.width * 0.75f, tab.height - 10f, 0))
        }
        idle()
        assertEquals(1, tab.currentIndex)
        assertTrue(shadowOf(tab).wasInvalidated())
    }
}
