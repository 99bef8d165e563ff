/*
 * Checks ad handling and the debug pages against the server from StandIn.pointApp(). The first
 * test loads each ad kind through AdHelper for a logged-out user and expects every path to fall
 * back: no splash ad, the splash callback still fires, the reward reports false, and the inner
 * splash page finishes. It then expects saving a user with a future timestamp to post a clear
 * event and switch ads off. The second drops feed ads whose render fails. The rest check the debug
 * centre, network logging gated by AppContext.enabled, the collect snapshot and local configs run
 * through DataFetchManager.
 */
package com.rentevio.app

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.rentevio.AppContext
import com.rentevio.app.StandIn.waitFor
import com.rentevio.app.ad.AdHelper
import com.rentevio.app.ad.FeedAdLoadListener
import com.rentevio.app.model.net.NetLogInterceptor
import com.rentevio.app.model.net.NetLogStore
import com.rentevio.app.page.SplashInnerActivity
import com.rentevio.app.page.debug.*
import com.rentevio.app.page.find.ClearAdDelegate
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdsDebugTest {
    /**
     * Paths are appended directly, as in "${base}api/...", so base carries its own trailing
     * separator.
     */
    private val base = StandIn.pointApp().baseUrl()

    private fun <T : Activity> open(c: Class<T>) = Robolectric.buildActivity(c).setup().get()

    @Test
    fun anAdServiceWithNoFillLeavesNoAdAndVipUsersGetNone() {
        HomeStandIn.logout()
        AdHelper.needAd = true
        AdHelper.initAd()
        assertEquals(1, AdHelper.initResult)
        val host = open(Activity::class.java)
        AdHelper.loadInnerSplashAd(host)
        // Neither a splash ad nor a launched page may follow the inner splash load.
        assertNull(AdHelper.splashAd ?: shadowOf(host).nextStartedActivity)
        var navigated = false
        AdHelper.loadSplashAd(host, FrameLayout(host)) { navigated = true }
        var rewarded: Boolean? = null
        AdHelper.loadRewardVideoAd(host, AdHelper.getRemoveAdVideo()) { rewarded = it }
        // Both callbacks have already run when loading returns, one navigating and one reporting
        // no reward.
        assertTrue(navigated && rewarded == false)
        // With no ad to show, SplashInnerActivity finishes as soon as it is set up.
        assertTrue(open(SplashInnerActivity::class.java).isFinishing)
        var cleared = false
        val delegate = object : ClearAdDelegate() { override fun onClear() { cleared = true } }
        EventBus.getDefault().register(delegate)
        // The last field is set one day (86 400 000 ms) ahead of now.
        UserCenter.saveUserInfo(UserInfo("9", 0, "t", "r", "vip", "", System.currentTimeMillis() + 86_400_000))
        AdHelper.checkNeedAdResult()
        EventBus.getDefault().unregister(delegate)
        // checkNeedAdResult must both reach the registered delegate and clear needAd.
        assertTrue(cleared && !AdHelper.needAd)
    }

    @Test
    fun failedFeedRendersAreNotCountedAsAds() {
        val failing = object : TTFeedAd {
            // Kept so the test can report the render failure itself.
            var listener: TTNativeAd.ExpressRenderListener? = null
            override fun getAdView(): View? = null
            override fun setDislikeCallback(a: Activity?, c: TTAdDislike.DislikeInteractionCallback?) {}
            override fun setExpressRenderListener(l: TTNativeAd.ExpressRenderListener?) { listener = l }
            override fun render() {}
        }
        var shown: List<TTFeedAd>? = null
        FeedAdLoadListener(AdSlot.Builder().setCodeId("x").build()) { _, ads -> shown = ads }.onFeedAdLoad(mutableListOf<TTFeedAd>(failing))
        failing.listener!!.onRenderFail(null, "fail", 1)
        // An empty list rather than null: the callback ran, with the failed ad left out.
        assertEquals(emptyList<TTFeedAd>(), shown)
    }

    @Test
    fun debugCentreSetsTheServerOverrideAndLinksTheDebugPages() {
        val centre = open(DebugCenterActivity::class.java)
        val rows = centre.findViewById<LinearLayout>(R.id.debugContainer)
        (rows.getChildAt(0) as EditText).setText("http://127.0.0.1:1/")
        rows.getChildAt(1).performClick()
        assertEquals("http://127.0.0.1:1/", DebugSettings.baseUrlOverride)
        // Each click's launch is consumed as it is read, and shortClassName is relative to the app
        // package.
        val pages = (2 until rows.childCount).map { rows.getChildAt(it).performClick(); shadowOf(centre).nextStartedActivity.component!!.shortClassName }
        assertEquals(listOf(".page.debug.DebugNetLogActivity", ".page.debug.DebugLocalFetchConfigActivity",
            ".page.debug.DebugCollectActivity", ".page.BrickPreviewActivity"), pages)
    }

    @Test
    fun netLogRecordsOnlyWhenSwitchedOnAndItsPageListsAndClears() {
        NetLogStore.clear()
        val client = OkHttpClient.Builder().addInterceptor(NetLogInterceptor()).build()
        // Each call makes one request and closes the response at once.
        val get = { client.newCall(Request.Builder().url("${base}api/coreData/pay/vipSaleInfos").build()).execute().close() }
        AppContext.enabled = false
        get()
        AppContext.enabled = true
        get()
        val page = open(DebugNetLogActivity::class.java)
        val list = page.findViewById<ListView>(R.id.logList)
        // Only the request made while AppContext.enabled was true was recorded.
        assertEquals(1, list.adapter.count)
        page.findViewById<View>(R.id.clearButton).performClick()
        // clearButton empties the log, and the list shows it at once.
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun collectPageShowsTheAgentSnapshot() {
        val page = open(DebugCollectActivity::class.java)
        page.findViewById<View>(R.id.flushButton).performClick()
        // Passes once any snapshot text appears.
        waitFor { page.findViewById<TextView>(R.id.snapshotText).text.isNotEmpty() }
    }

    @Test
    fun localFetchConfigRunsThroughDataFetchManager() {
        val page = open(DebugLocalFetchConfigActivity::class.java)
        val input = page.findViewById<EditText>(R.id.jsonUrlInput)
        input.setText("{not json")
        page.findViewById<View>(R.id.requestButton).performClick()
        // Malformed JSON ends in a toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "请检查配置格式" }
        // A version 1 api config aimed at the app server.
        input.setText("""{"version":1,"config":{"type":"api","url":"${base}api/config/how_to_get_jihuoma"}}""")
        page.findViewById<View>(R.id.requestButton).performClick()
        waitFor { page.findViewById<TextView>(R.id.jsonResponseTextView).text.contains("api/paper/130") }
        // Timing info is shown next to the response.
        assertTrue(page.findViewById<TextView>(R.id.responseInfo).text.startsWith("duration:"))
    }
}
