/*
 * Robolectric tests that drive the home dashboard of MainActivity against the data HomeStandIn
 * serves. Before every test, start seeds that data, and after every test, stop ends it, so each
 * test begins from the same four-brick dashboard. openDashboard logs in or out, builds the
 * activity and waits for the dashboard fragment to hold four items. Tests then act on the rendered
 * tiles, on the settings pop-up through pick, or on the editor through openEditor. savedLayouts
 * reads the dashboard back through AppApi, so what was persisted can be checked apart from what
 * the fragment shows.
 */
package com.rentevio.app.page.home

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.rentevio.MApp
import com.rentevio.app.HomeStandIn
import com.rentevio.app.StandIn
import com.rentevio.app.MainActivity
import com.rentevio.app.R
import com.rentevio.app.brick.container.dashboard.DashboardEditActivity
import com.rentevio.app.brick.container.dashboard.DashboardFragment
import com.rentevio.app.brick.container.dashboard.DynamicBrickViewHolder
import com.rentevio.app.brick.view.DashboardBrickView
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.page.LoginActivity
import com.rentevio.app.page.VipStoreActivity
import com.rentevio.app.web.WebActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * tiles only sees the RecyclerView's attached children, so the screen is made tall enough for all
 * four tiles to be laid out at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class HomeTest {
    @Before
    fun start() {
        HomeStandIn.start(HomeStandIn.seed {
            // The seed lambda edits the JSON before the server starts, giving the default
            // dashboard exactly four bricks; openDashboard's size check and the lookups of ids 101
            // and 104 rely on this list.
            it.getAsJsonObject("defaultDashboard").add("brickIds", JsonParser.parseString("[101,102,103,104]"))
        })
    }

    @After
    fun stop() = HomeStandIn.stop()

    private fun openDashboard(login: Boolean = true): Pair<MainActivity, DashboardFragment> {
        // login = false gives a guest session, which the settings test needs to reach the store
        // and login redirects.
        if (login) StandIn.login() else HomeStandIn.logout()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails the test unless exactly one HomeFragment is attached.
        val home = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // The dashboard loads asynchronously and detail stays null until then, hence the null-safe
        // chain inside the wait.
        StandIn.waitFor { home.dashboardFragment?.detail?.items?.size == 4 }
        return activity to home.dashboardFragment!!
    }

    private fun tiles(dash: DashboardFragment): List<DashboardBrickView> {
        val list = dash.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // mapNotNull skips children without a brickShow view, and only children currently laid out
        // are counted.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById(R.id.brickShow) }
    }

    @Test
    fun homeRendersAndCachesTilesThatOpenTheirPageOrTheVipStoreAndDeleteFromTheSheet() {
        val (activity, dash) = openDashboard()
        // Layouts come back in seed order, so index 0 (layout 22) is the smallest tile used for
        // the height comparison below.
        assertEquals(listOf(22, 42, 44, 22), dash.detail!!.items.map { it.brickInfo.layout })
        // Each item's render is written to cacheDir as dashboard#<pid>.png.
        StandIn.waitFor { dash.detail!!.items.all { File(activity.cacheDir, "dashboard#${it.pid}.png").exists() } }
        StandIn.waitFor { tiles(dash).size == 4 }
        assertTrue(tiles(dash).single { it.item!!.brickInfo.layout == 44 }.height > tiles(dash)[0].height)

        // Brick 104 leads to the VIP store, while brick 101 opens its own page in WebActivity.
        tiles(dash).single { it.item!!.brickInfo.id == 104L }.performClick()
        assertEquals(VipStoreActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val free = tiles(dash).single { it.item!!.brickInfo.id == 101L }
        free.performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        // The page URL carries the item's pid as a __pid query parameter.
        assertTrue(page.getStringExtra("url")!!.contains("__pid=${free.item!!.pid}"))

        // A long click opens a sheet; its del button removes brick 101, leaving three items.
        free.performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.del).performClick()
        StandIn.waitFor { dash.detail!!.items.size == 3 }
        assertFalse(dash.detail!!.items.any { it.brickInfo.id == 101L })
    }

    /** Opens the settings pop-up and taps the row (or button) with this label. */
    private fun pick(activity: MainActivity, label: String) {
        // Opens the pop-up first, so the label search below looks at fresh content.
        activity.findViewById<View>(R.id.config).performClick()
        // Depth-first search that returns the first TextView whose text equals the label, or null
        // when none does.
        fun find(v: View): View? = if (v is TextView && v.text == label) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // A matched label that is not itself a Button is clicked through its parent row.
        val hit = find(shadowOf(activity.application).latestPopupWindow.contentView)!!
        (if (hit is Button) hit else hit.parent as View).performClick()
    }

    /**
     * Returns the editor's list after it has deleted the first of the four rows, leaving three.
     * The list's context is the editor activity, which callers use to press close or save.
     */
    private fun openEditor(activity: MainActivity): RecyclerView {
        pick(activity, "编辑仪表盘")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DashboardEditActivity::class.java.name, intent.component!!.className)
        val editor = Robolectric.buildActivity(DashboardEditActivity::class.java, intent).setup().get()
        val list = editor.findViewById<RecyclerView>(R.id.recyclerView)
        StandIn.waitFor { list.childCount == 4 }
        (list.findViewHolderForAdapterPosition(0) as DynamicBrickViewHolder).checkView.isChecked = true
        // Only the checked row at adapter position 0 is removed.
        editor.findViewById<View>(R.id.delSelect).performClick()
        assertEquals(3, list.adapter!!.itemCount)
        return list
    }

    /**
     * runBlocking is needed because dashboardDetail suspends, and the result reflects the server
     * rather than the fragment.
     */
    private fun savedLayouts(dash: DashboardFragment) =
        runBlocking { AppApi.service.dashboardDetail(dash.detail!!.id, 0).data!!.items.map { it.brickInfo.layout } }

    @Test
    fun editorDeletesSelectedThenCloseRestoresAndSaveSendsTheNewList() {
        val (activity, dash) = openDashboard()
        val closed = openEditor(activity)
        (closed.context as DashboardEditActivity).findViewById<View>(R.id.close).performClick()
        assertEquals(4, closed.adapter!!.itemCount)
        StandIn.waitFor { (closed.context as DashboardEditActivity).isFinishing }
        assertEquals(listOf(22, 42, 44, 22), savedLayouts(dash))

        val saved = openEditor(activity)
        (saved.context as DashboardEditActivity).findViewById<View>(R.id.save).performClick()
        StandIn.waitFor { (saved.context as DashboardEditActivity).isFinishing }
        assertEquals(listOf(42, 44, 22), savedLayouts(dash))
        assertEquals(listOf(42, 44, 22), dash.detail!!.items.map { it.brickInfo.layout })
    }

    @Test
    fun settingsSendVipIntervalsToTheStoreAndEditingToLogin() {
        val (activity, dash) = openDashboard(login = false)
        // For a guest, this interval opens the store instead of being applied, so getInterval
        // stays 0.
        pick(activity, "10 秒")
        assertEquals(VipStoreActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(0, dash.getInterval())
        pick(activity, "30 秒")
        assertEquals(30000, dash.getInterval())
        pick(activity, "不更新")
        assertEquals(0, dash.getInterval())
        // Writing 5000 straight into __dash_interval_<id> is not reported back as 5000: for this
        // guest, getInterval gives 30000.
        MApp.context.prefs!!.edit().putInt("__dash_interval_${dash.detail!!.id}", 5000).commit()
        assertEquals(30000, dash.getInterval())

        pick(activity, "编辑仪表盘")
        // Editing while logged out goes to LoginActivity instead of the editor.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutServerTheCachedDashboardShowsElseTheErrorView() {
        // Only run to let the first launch cache the dashboard.
        openDashboard()
        HomeStandIn.server!!.stop()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = again.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // With the server stopped, the second launch still shows four items, which must come from
        // that cache.
        StandIn.waitFor { home.dashboardFragment?.detail?.items?.size == 4 }
        HomeStandIn.logout()
        val guest = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // After logout, the same launch with no server ends on the error view.
        StandIn.waitFor { guest.findViewById<TextView>(R.id.errorMsg)?.isShown == true }
        assertEquals("访问异常", guest.findViewById<TextView>(R.id.errorMsg).text.toString())
    }
}
