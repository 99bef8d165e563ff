/*
 * Robolectric tests for home-screen widgets: logging in from a widget, binding a widget to a
 * dashboard brick, drawing paid bricks, and scheduling refresh work. Each test gets a fresh
 * WorkManager and fresh HomeStandIn data. Widgets are created through the shadow AppWidgetManager,
 * and their inflated views are clicked directly. The widget-to-pid binding is read from the
 * _widgets_connect preferences. cacheDashboard fetches the dashboard list and the first detail and
 * saves both through DashboardManager, so widgets can find bricks without the home screen.
 */
package com.rentevio.app.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.rentevio.MApp
import com.rentevio.app.HomeStandIn
import com.rentevio.app.StandIn
import com.rentevio.app.R
import com.rentevio.app.UserCenter
import com.rentevio.app.brick.container.dashboard.DashboardManager
import com.rentevio.app.brick.container.dashboard.itemState
import com.rentevio.app.brick.container.dashboard.stateCache
import com.rentevio.app.expend.dpToPx
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.page.SplashActivity
import com.rentevio.app.page.WidgetSelectBricksActivity
import com.rentevio.app.page.widget.WidgetConfigActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app: Application get() = MApp.context
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    /** WorkManager keeps its instance in statics that outlive a test. */
    private fun dropWorkManager() = listOf("sDelegatedInstance", "sDefaultInstance")
        .forEach { WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }

    @Before
    fun start() {
        // WorkManager.initialize throws when an instance already exists, so the statics are
        // cleared first.
        dropWorkManager()
        WorkManager.initialize(app, Configuration.Builder().build())
        HomeStandIn.start()
    }

    @After
    fun stop() {
        HomeStandIn.stop()
        dropWorkManager()
    }

    /**
     * Gives null while the widget's image holds no bitmap drawable, which is the signal the waits
     * poll for.
     */
    private fun image(id: Int) = (widgets.getViewFor(id).findViewById<ImageView>(R.id.img).drawable as? BitmapDrawable)?.bitmap

    /**
     * The .get() blocks on the query future. The check is true if any work under that unique name
     * is enqueued or running.
     */
    private fun work(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()
        .any { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING }

    private fun cacheDashboard() = runBlocking {
        val list = AppApi.service.dashboardList().data!!
        DashboardManager.saveList(list, UserCenter.uid)
        AppApi.service.dashboardDetail(list[0].id, 0).data!!.also { DashboardManager.saveDetail(it) }
    }

    /**
     * The binding is stored under the widget id as a string, and its value is a pid; null means
     * the widget is unbound.
     */
    private fun bound(id: Int) = app.getSharedPreferences("_widgets_connect", Context.MODE_PRIVATE).getString("$id", null)

    @Test
    fun loggedOutWidgetPromptsLoginAndOpensTheApp() {
        HomeStandIn.logout()
        val id = widgets.createWidget(Widget22Provider::class.java, R.layout.remote_view_no_bid)
        widgets.getViewFor(id).findViewById<View>(R.id.img).performClick()
        // A guest's tap opens SplashActivity rather than a brick page.
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun unboundWidgetOffersTheDashboardBricksOfItsSizeAndShowsThePickedRender() {
        StandIn.login()
        cacheDashboard()
        val id = widgets.createWidget(Widget42Provider::class.java, R.layout.remote_view_no_bid)
        widgets.getViewFor(id).findViewById<View>(R.id.container).performClick()
        val pick = shadowOf(app).nextStartedActivity
        assertEquals(WidgetSelectBricksActivity::class.java.name, pick.component!!.className)
        // The picker is asked for layout 42, matching Widget42Provider, and this dashboard offers
        // exactly one brick of that layout.
        assertEquals(42, pick.getIntExtra("layout", 0))

        val select = Robolectric.buildActivity(WidgetSelectBricksActivity::class.java, pick).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        StandIn.waitFor { list.childCount > 0 }
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        StandIn.waitFor { select.isFinishing }
        // Picking a brick binds it to the widget and closes the picker.
        assertTrue(bound(id) != null)

        WidgetConfigCenter.markRefreshed()
        StandIn.waitFor { image(id) != null }
        // decorated: a shadow margin around the rounded render
        val render = stateCache[bound(id)]!!.bitmap!!
        // With a render 300 px wide, the widget image is 300 px plus 1 dp wide.
        assertEquals(render.width + 1.dpToPx(), image(id)!!.width)

        // with no cache and the server gone, the lookup fails and the widget stays bound
        val pid = bound(id)
        stateCache.clear()
        app.getSharedPreferences("cache_dashboard", Context.MODE_PRIVATE).edit().clear().commit()
        HomeStandIn.server!!.stop()
        WidgetUpdateManager.validateWidgets()
        // validateWidgets gives no completion signal here, so the test sleeps a second before
        // reading the binding.
        Thread.sleep(1000)
        assertEquals(pid, bound(id))

        // On restore, the binding moves from the old id to the new id (id + 100), and deletion
        // then clears it.
        Widget42Provider().onRestored(app, intArrayOf(id), intArrayOf(id + 100))
        assertTrue(bound(id) == null && bound(id + 100) != null)
        Widget42Provider().onDeleted(app, intArrayOf(id + 100))
        assertNull(bound(id + 100))
    }

    @Test
    fun paidBrickForNonVipIsDecoratedAndOpensTheVipStore() {
        StandIn.login()
        val item = cacheDashboard().items.first { it.brickInfo.layout == 22 }
        // A copy with a nonzero price and its own pid gives a paid brick without touching the
        // cached dashboard item.
        val paid = item.copy(pid = "paid", brickInfo = item.brickInfo.copy(price = 600))
        GlobalScope.launch { paid.itemState.doLoad(app) }
        // The render is loaded off the test thread; the wait ends once a bitmap exists and loading
        // has stopped.
        StandIn.waitFor { paid.itemState.bitmap != null && !paid.itemState.isLoading }
        val id = widgets.createWidget(Widget22Provider::class.java, R.layout.remote_view_no_bid)
        // connect binds the widget directly, skipping the picker.
        WidgetUpdateManager.connect(id, paid)
        assertEquals(paid.itemState.bitmap!!.height + 1.dpToPx(), image(id)!!.height)
        widgets.getViewFor(id).findViewById<View>(R.id.img).performClick()
        // For a non-VIP user, tapping a paid brick opens the vipStore deep link instead of the
        // brick.
        assertEquals("coreData:///core/vipStore", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun configIntervalSchedulesTheHeartbeatAndBootReArmsIt() {
        WidgetConfigCenter.setLastIntervalTime(System.currentTimeMillis())
        val config = Robolectric.buildActivity(WidgetConfigActivity::class.java).setup().get()
        // The tag is compared with a Long, so a row matches only if its tag is that Long value;
        // single fails on zero or several matches.
        fun press(group: Int, ms: Long) = config.findViewById<ViewGroup>(group)
            .let { g -> (0 until g.childCount).map { g.getChildAt(it) }.single { it.tag == ms } }.performClick()

        press(R.id.normalIntervalContainer, 5 * 60_000L)
        assertEquals(300_000L, WidgetConfigCenter.getInterval())
        // Five minutes, that is 300000 ms, schedules both the OptimizedWorker and WidgetWatchdog
        // unique works.
        assertTrue(work("OptimizedWorker") && work("WidgetWatchdog"))
        press(R.id.vipIntervalContainer, 60_000L)
        assertEquals("com.rentevio.app.page.VipStoreActivity", shadowOf(config).nextStartedActivity.component!!.className)
        WidgetConfigCenter.setInterval(60_000L)
        // Neither the VIP row nor a direct setInterval(60000) changes the interval for this user;
        // it stays 300000.
        assertEquals(300_000L, WidgetConfigCenter.getInterval())

        press(R.id.normalIntervalContainer, 0L)
        // An interval of 0 cancels both works.
        assertTrue(!work("OptimizedWorker") && !work("WidgetWatchdog"))

        WidgetConfigCenter.setInterval(600_000L)
        // All work is cancelled first, so the checks below see only what BootReceiver schedules.
        WorkManager.getInstance(app).cancelAllWork()
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertTrue(!work("OptimizedWorker"))
        MApp.context.prefs!!.edit().putBoolean("accept_agreement", true).commit()
        // The boot receiver schedules the works only after accept_agreement is true.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertTrue(work("OptimizedWorker") && work("WidgetWatchdog"))
    }
}
