/*
 * Drives the app's start-up and core plumbing under Robolectric against the StandIn server: the
 * consent dialog, the main screen's four tabs, link routing, common request headers, token refresh
 * and the queued event upload. Each test first points the app at the server. It then launches
 * SplashActivity and follows what it starts with next, which checks the expected class before
 * building it. Consent is a stored preference, so agreed writes it directly to skip the dialog;
 * with init it also runs afterInit, which the header and event tests ask for before their first
 * request.
 */
package com.rentevio.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.base.framework.view.TabNavView
import com.report.EventReport
import com.rentevio.AppContext
import com.rentevio.MApp
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.model.net.NetLogStore
import com.rentevio.app.page.*
import com.rentevio.app.page.classification.ClassificationFragment
import com.rentevio.app.page.home.HomeFragment
import com.rentevio.app.page.mine.MineFragment
import com.rentevio.app.page.topic.TopicListFragment
import com.rentevio.app.web.WebActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppCoreTest {
    /**
     * A getter, so MApp.context is read at each use, after Robolectric has created the application
     * for the running test.
     */
    private val app get() = MApp.context

    @Before
    fun pointAtStandIn() { StandIn.pointApp() }

    /**
     * Moves the paused main looper's clock forward by ms (400 by default) and runs every task due
     * in that window; posts delayed beyond it stay queued.
     */
    private fun settle(ms: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * setup takes SplashActivity through create, start, resume and visible; a non-null uri becomes
     * the MAIN intent's data, the way a deep link arrives.
     */
    private fun launch(uri: String? = null): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).setData(uri?.let(Uri::parse))).setup().get()

    /** Follows the next activity an activity started, as Android would. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // nextStartedActivity consumes the intent, so successive calls walk the started activities
        // in order.
        val intent = shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component?.className) }
        // The started intent is reused, so the new activity sees the extras and data its caller
        // put in.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun agreed(init: Boolean = false) {
        // commit writes synchronously, so a launch right after reads the stored consent.
        app.prefs!!.edit().putBoolean("accept_agreement", true).commit()
        if (init) app.afterInit()
    }

    @Test
    fun firstLaunchAsksConsentAndAgreeOpensMainWithFourTabs() {
        val splash = launch()
        ShadowDialog.getLatestDialog().apply { assertTrue(isShowing) }.findViewById<View>(R.id.bt_agree).performClick()
        settle()
        // Both the stored flag and a non-empty session id are expected once agree has run and the
        // looper has settled.
        assertTrue(app.prefs!!.getBoolean("accept_agreement", false) && app.sessionId.isNotEmpty())
        val main = next(splash, MainActivity::class.java)
        assertEquals(4, main.findViewById<TabNavView>(R.id.main_nav).items.size)
        // Tab fragments carry the tag RUBIK_MAIN_FRAGMENT_<index>; index 0 is expected to be the
        // home page.
        assertTrue(main.supportFragmentManager.findFragmentByTag("RUBIK_MAIN_FRAGMENT_0") is HomeFragment)
    }

    @Test
    fun disagreeClosesTheApp() {
        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_dont_agree).performClick()
        assertTrue(splash.isFinishing)
        // Disagree must finish the splash without starting anything.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun laterLaunchGoesStraightToMain() {
        agreed()
        val splash = launch()
        // getLatestDialog may be null when no dialog was shown in this sandbox, so comparing with
        // true accepts both null and a hidden dialog.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
        next(splash, MainActivity::class.java)
    }

    @Test
    fun eachTabShowsItsFragment() {
        agreed()
        val main = next(launch(), MainActivity::class.java)
        val nav = main.findViewById<TabNavView>(R.id.main_nav)
        val kinds = listOf(HomeFragment::class, TopicListFragment::class, ClassificationFragment::class, MineFragment::class)
        // Walks the tabs from last to first, so even the first click moves away from the default
        // home tab.
        for (i in kinds.indices.reversed()) {
            // Calls every registered listener as a tap on item i would, without touching the view.
            nav.itemClickListeners.forEach { it.onItemClick(i, nav) }
            settle()
            val tabs = kinds.indices.map { main.supportFragmentManager.findFragmentByTag("RUBIK_MAIN_FRAGMENT_$it") }
            // Exactly one fragment may be visible, and it must be tab i; a tab never added gives
            // null and is not counted. E.g. after clicking tab 2, [hidden, hidden, shown, null]
            // filters to [2].
            assertEquals(listOf(i), tabs.indices.filter { tabs[it]?.isHidden == false })
            assertTrue(kinds[i].isInstance(tabs[i]))
            assertEquals(i, nav.currentIndex)
        }
    }

    @Test
    fun launchUriOpensItsPageThroughRouter() {
        agreed()
        // The launch URI passes from the splash to MainActivity, which is expected to open the
        // settings page itself.
        val main = next(launch("coreData:///core/setting"), MainActivity::class.java)
        next(main, SettingActivity::class.java)
    }

    @Test
    fun routerTurnsLinksIntoPagesWithTypedExtras() {
        // Built directly without the splash, since only Router's starting of intents is checked.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Router.open(main, "coreData:///core/feedback?bid=42")
        // The query value is expected as a Long extra; -1 shows it missing or of another type.
        assertEquals(42L, shadowOf(main).nextStartedActivity.getLongExtra("bid", -1))
        // A path without a scheme and an empty bid still opens the feedback page.
        Router.navigate(main, "/core/feedback?bid=")
        assertEquals(FeedBackActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        Router.openUrl(main, "http://127.0.0.1/api/paper/115")
        val web = shadowOf(main).nextStartedActivity
        // A plain http link goes to WebActivity with the whole link in the url extra; the pair
        // checks class and extra in one assertion.
        assertEquals(WebActivity::class.java.name to "http://127.0.0.1/api/paper/115", web.component?.className to web.getStringExtra("url"))
        Router.open(main, "coreData:///core/unknown")
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun requestsCarryTheCommonHeaders() {
        agreed(init = true)
        // runBlocking waits for the suspend call, so the server has the request before its headers
        // are read.
        runBlocking { AppApi.service.menu() }
        val headers = StandIn.server.lastHeaders("api/coreData/v2/menu")
        val expected = mapOf("x-plat" to "10", "x-reactver" to "11000", "x-chl" to "official", "x-sid" to app.sessionId, "x-uid" to "0")
        // Only the listed keys are compared: mapValues reads each from the received headers, so
        // extra headers are ignored and a missing one shows as null.
        assertEquals(expected, expected.mapValues { headers[it.key] })
    }

    @Test
    fun unauthorizedRequestRefreshesTheTokenAndRetries() {
        val user = runBlocking { AppApi.service.loginWx("core-test") }.data!!
        // The real logged-in user is stored with its token replaced by "stale".
        UserCenter.saveUserInfo(user.copy(token = "stale"))
        val info = runBlocking { AppApi.service.userInfo() }
        assertEquals(user.uid, info.data?.uid)
        // userInfo is expected to return the same uid and leave a new token that is neither empty
        // nor the stale one.
        assertTrue(UserCenter.token.isNotEmpty() && UserCenter.token != "stale")
        // Logout keeps this user out of later tests in the same sandbox.
        UserCenter.logout()
    }

    @Test
    fun failedEventUploadStaysQueuedUntilTheServerTakesIt() {
        agreed(init = true)
        AppContext.enabled = true
        StandIn.server.fail("api/coreData/e", true)
        EventReport.report("click", "core-queued")
        // A 503 in the network log for the event path shows that the upload was tried and failed.
        StandIn.waitFor { NetLogStore.snapshot().any { it.url.endsWith("api/coreData/e") && it.code == 503 } }
        StandIn.server.fail("api/coreData/e", false)
        // After healing, the same event must arrive in a later upload, so it stayed queued in
        // between.
        StandIn.waitFor { StandIn.server.received("events").any { "core-queued" in it["body"].toString() } }
    }
}
