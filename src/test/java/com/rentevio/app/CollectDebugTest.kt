/*
 * Checks the collect agent through its debug page, and the hidden unlock of the debug row in
 * settings. flush clears the snapshot text, presses flush and waits for new text, so what it
 * returns belongs to that press. The first test stores consent, initialises and empties the queue,
 * then fails the upload path while a logged-in user views the VIP store and submits. It expects
 * those events to stay queued until the path is healed and then arrive in a single batch.
 */
package com.rentevio.app

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.rentevio.MApp
import com.rentevio.app.StandIn.waitFor
import com.rentevio.app.page.SettingActivity
import com.rentevio.app.page.VipStoreActivity
import com.rentevio.app.page.debug.DebugCollectActivity
import com.rentevio.app.page.mine.MineFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectDebugTest {
    private val server = StandIn.pointApp()

    private fun <T : Activity> open(c: Class<T>) = Robolectric.buildActivity(c).setup().get()

    /** Presses the collect page's flush button and waits until the agent has run it. */
    private fun flush(page: DebugCollectActivity): String {
        val text = page.findViewById<TextView>(R.id.snapshotText).apply { text = "" }
        page.findViewById<View>(R.id.flushButton).performClick()
        waitFor { text.text.isNotEmpty() }
        return text.text.toString()
    }

    @Test
    fun pageViewAndClickArriveInABatchAndAFailedUploadKeepsThem() {
        MApp.context.prefs!!.edit().putBoolean("accept_agreement", true).commit()
        MApp.context.afterInit()
        // Events of earlier tests go first, so this test's own events fit in one batch.
        flush(open(DebugCollectActivity::class.java))
        server.fail("api/collect/upload", true)
        StandIn.login()
        val store = open(VipStoreActivity::class.java)
        // submit needs a selected sale entry, which arrives from the server.
        waitFor { store.selectedSaleInfo != null }
        store.findViewById<View>(R.id.submit).performClick()
        val page = open(DebugCollectActivity::class.java)
        // The queued count is read from the snapshot; at least the view and the click event are
        // expected.
        val queued = Regex("队列事件数: (\\d+)").find(flush(page))!!.groupValues[1].toInt()
        assertTrue(queued >= 2)
        assertTrue(server.received("collect").none { "vip_view" in it["body"].toString() })
        server.fail("api/collect/upload", false)
        flush(page)
        // single fails if the view event arrived in no batch or in more than one.
        val batch = server.received("collect").map { it["body"].toString() }.single { "vip_view" in it }
        assertTrue("step=start" in batch && "name=pay" in batch)
    }

    @Test
    fun sevenQuickTapsUnlockTheDebugCentreRowInSettings() {
        assertEquals(View.GONE, open(SettingActivity::class.java).findViewById<View>(R.id.debug_center_container).visibility)
        val (host, mine) = open(FragmentActivity::class.java) to MineFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, mine).commitNow()
        // Seven clicks with no wait in between count as quick taps.
        repeat(7) { mine.bind.debugTool.performClick() }
        assertTrue(DebugSettings.isDevUnlocked)
        // The row stays visible on a newly opened settings page, so the unlock lasts beyond the
        // Mine page.
        assertEquals(View.VISIBLE, open(SettingActivity::class.java).findViewById<View>(R.id.debug_center_container).visibility)
    }
}
