/*
 * Checks the catalogue, topic list, search and store tile screens against the shared StandIn
 * server and its seed data. Fragments are hosted in a bare FragmentActivity, and activities are
 * built with an explicit class. Views are found by walking the window's whole tree; tiles are the
 * shown StoreBrickView instances. Most steps wait with StandIn.waitFor, because the data comes
 * from background requests posted back to the main looper. After each test, heal lifts the forced
 * menu failure and clears the refresh flag.
 */
package com.rentevio.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.tabs.TabLayout
import com.rentevio.app.StandIn.waitFor
import com.rentevio.app.brick.view.StoreBrickView
import com.rentevio.app.page.MoreBricksActivity
import com.rentevio.app.page.VipStoreActivity
import com.rentevio.app.page.classification.ClassificationFragment
import com.rentevio.app.page.search.SearchActivity
import com.rentevio.app.page.topic.TopicDetailActivity
import com.rentevio.app.page.topic.TopicListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Catalogue, topics, search and the store tiles against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    /**
     * Runs for each test instance, so every test has pointed the app before it touches the
     * network.
     */
    private val server = StandIn.pointApp()

    @After
    fun heal() {
        server.fail("api/coreData/v2/menu", false)
        MainActivity.setNeedRefresh(false) // set by a successful add; would reload the next home screen
    }

    private fun host(f: Fragment): FragmentActivity {
        val c = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup so the Material views the fragment inflates find their
        // attributes.
        c.get().setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar)
        // commitNow adds the fragment at once, so it is on screen when host returns.
        c.setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        return c.get()
    }

    /**
     * setClass fills in the component, so an intent passed in without one still targets c.
     */
    private fun <T : Activity> open(c: Class<T>, i: Intent = Intent()) =
        Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get()

    /**
     * Flattens the view tree depth first, each parent before its children.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
    private fun tiles(a: Activity) = all(a.window.decorView).filterIsInstance<StoreBrickView>().filter { it.isShown }
    private fun shownText(a: Activity, text: String) = all(a.window.decorView).any { it is TextView && it.isShown && it.text.toString() == text }
    /**
     * Consumes the next started intent, so each call returns a newer one.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun classificationShowsMenusTabsAndTilesAndRetriesAfterAnError() {
        // The menu request fails first so that the error view with its retry button shows.
        server.fail("api/coreData/v2/menu", true)
        val a = host(ClassificationFragment())
        waitFor { a.findViewById<View>(R.id.errorRetry)?.isShown == true }
        // Healing before the click lets the retry succeed.
        server.fail("api/coreData/v2/menu", false)
        a.findViewById<View>(R.id.errorRetry).performClick()
        // The seed is expected to give two tabs, and tiles must have loaded before anything is
        // checked.
        waitFor { a.findViewById<TabLayout>(R.id.tabLayout)?.tabCount == 2 && tiles(a).isNotEmpty() }
        // The left list has one entry for each of the two tabs.
        assertEquals(2, a.findViewById<RecyclerView>(R.id.left).adapter!!.itemCount)
        assertEquals("便签", a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.text)
        a.findViewById<View>(R.id.search).performClick()
        assertEquals(SearchActivity::class.java.name, next(a).component!!.className)
    }

    @Test
    fun topicCardsOpenTheirLinksToADetailOrMoreBricks() {
        val a = host(TopicListFragment())
        waitFor { shownText(a, "每日一句") && tiles(a).isNotEmpty() }
        // Finds the TextView with that title and climbs its parents to the direct child of a
        // RecyclerView, the item view whose click opens the card's link.
        fun click(title: String) = all(a.window.decorView).first { it is TextView && it.text.toString() == title }.let { v ->
            generateSequence(v) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
        }
        click("每日一句")
        val more = next(a)
        // This card's link is expected to open MoreBricksActivity with its type in the type extra.
        assertEquals(MoreBricksActivity::class.java.name to "语录", more.component!!.className to more.getStringExtra("type"))
        click("桌面效率三件套")
        val intent = next(a)
        assertEquals(TopicDetailActivity::class.java.name, intent.component!!.className)
        // The captured intent is built into the real detail page, which must show the same title
        // and load its tiles.
        val detail = open(TopicDetailActivity::class.java, intent)
        waitFor { shownText(detail, "桌面效率三件套") && tiles(detail).isNotEmpty() }
    }

    @Test
    fun searchShowsPlaceholderThenResultsOrTheEmptyView() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true) // as when the user types
        val s = open(SearchActivity::class.java)
        assertTrue(shownText(s, "输入关键字，按搜索键查找组件"))
        val input = s.findViewById<EditText>(R.id.searchInput)
        input.setText("没有这种组件")
        // The search editor action runs the same handler the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { shownText(s, "暂无数据") }
        // Focusing the input again is expected to bring back the placeholder in place of the empty
        // result.
        input.requestFocus()
        waitFor { shownText(s, "输入关键字，按搜索键查找组件") }
        input.setText("便签")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Exactly one seed tile matches this keyword.
        waitFor { tiles(s).size == 1 }
        // A keyword extra searches at once, without typing.
        val k = open(SearchActivity::class.java, Intent().putExtra("keyword", "问候"))
        waitFor { tiles(k).size == 1 }
    }

    @Test
    fun storeTilesPreviewAndAddFreeBricksOrSendToTheVipStore() {
        // An empty type with a tag filter; both tiles must also have their preview images before
        // the click.
        val free = open(MoreBricksActivity::class.java, Intent().putExtra("type", "").putExtra("tag", "入门"))
        waitFor { tiles(free).size == 2 && tiles(free).all { it.drawable != null } }
        tiles(free)[0].performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // A free tile's sheet hides both the VIP button and the detail view.
        assertEquals(View.GONE to View.GONE, sheet.findViewById<View>(R.id.gotoVip).visibility to sheet.findViewById<View>(R.id.detail).visibility)
        sheet.findViewById<View>(R.id.add_free).performClick()
        // Adding is expected to dismiss the sheet once the request has succeeded.
        waitFor { !sheet.isShowing }
        val paid = open(MoreBricksActivity::class.java, Intent().putExtra("type", "语录"))
        waitFor { tiles(paid).size == 1 }
        tiles(paid)[0].performClick()
        val vip = ShadowDialog.getLatestDialog()
        // A paid tile hides the add button and offers the VIP store instead.
        assertEquals(View.GONE, vip.findViewById<View>(R.id.add_free).visibility)
        vip.findViewById<View>(R.id.gotoVip).performClick()
        assertEquals(VipStoreActivity::class.java.name, next(paid).component!!.className)
    }
}
