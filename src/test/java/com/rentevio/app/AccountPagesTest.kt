/*
 * Robolectric tests of the account pages with the app pointed at StandIn.pointApp(): the mine tab,
 * WeChat login, phone login in review mode, settings with user deletion, the VIP store, activation
 * codes, feedback and wishes. @Before logs out through HomeStandIn and initialises WxManager, and
 * tests that need a user call StandIn.login(). Navigation is checked through the class name of the
 * next started activity. Replies from the server are awaited with waitFor before asserting, and
 * server.received(path) reads back the request bodies the app sent.
 */
package com.rentevio.app

import android.app.Activity
import android.view.View
import android.widget.*
import androidx.fragment.app.FragmentActivity
import com.base.framework.wx.WxManager
import com.google.gson.JsonParser
import com.rentevio.MApp
import com.rentevio.app.StandIn.waitFor
import com.rentevio.app.page.*
import com.rentevio.app.page.mine.MineFragment
import com.rentevio.app.page.widget.WidgetConfigActivity
import com.rentevio.app.util.DeviceUtils
import com.rentevio.app.web.WebActivity
import com.rentevio.app.wxapi.WXEntryActivity
import com.rentevio.app.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AccountPagesTest {
    private val server = StandIn.pointApp()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun loggedOut() = HomeStandIn.logout().also { WxManager.init(app) }

    private fun <T : Activity> open(c: Class<T>) = Robolectric.buildActivity(c).setup().get()
    // Robolectric removes each started intent as it is read, so each call sees the next launch, or
    // null when there is none.
    private fun nextPage() = shadowOf(app).nextStartedActivity?.component?.className
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    @Test
    fun mineTabShowsUserStateAndOpensEachRow() {
        val (host, mine) = open(FragmentActivity::class.java) to MineFragment()
        // commitNow attaches the fragment synchronously, so its binding exists for the first
        // assertion.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, mine).commitNow()
        assertEquals(View.GONE, mine.bind.tag.visibility)
        StandIn.login()
        mine.refreshUserInfo()
        // After login and refreshUserInfo, the nickname and tag text are shown.
        assertEquals(listOf(UserCenter.nickName, "尝鲜用户"), listOf(mine.bind.nick.text.toString(), mine.bind.tag.text.toString()))
        val rows = mapOf(mine.bind.setting to SettingActivity::class, mine.bind.toVipStore to VipStoreActivity::class,
            mine.bind.activationUsage to JihuomaActivity::class, mine.bind.dataPrivacy to WantActivity::class,
            mine.bind.feedback to FeedBackActivity::class, mine.bind.widgetConfig to WidgetConfigActivity::class,
            mine.bind.usageTutorial to WebActivity::class, mine.bind.disclaimer to WebActivity::class)
        // The next launch is consumed after each click, so each assertion sees only that row's
        // page; two rows lead to WebActivity.
        rows.forEach { (row, page) -> row.performClick(); assertEquals(page.java.name, nextPage()) }
    }

    @Test
    fun weChatLoginNeedsAgreementAndHandsTheCodeToTheServer() {
        val login = open(LoginActivity::class.java)
        click(login, R.id.loginWrapper)
        // Without the agreement box only a toast appears.
        assertEquals("请先阅读并勾选同意协议", ShadowToast.getTextOfLatestToast())
        login.findViewById<CheckBox>(R.id.agree).isChecked = true
        click(login, R.id.loginWrapper) // no WeChat app here: the SDK answers false and nothing else happens
        // The auth response goes straight to a WXEntryActivity built without setup, with errCode 0
        // and a code; the login page finishes once the server exchange completes.
        Robolectric.buildActivity(WXEntryActivity::class.java).get().onResp(SendAuth.Resp().apply { errCode = 0; code = "wx-code" })
        waitFor { login.isFinishing }
        assertTrue(UserCenter.isLoggedIn)
        assertEquals(MainActivity::class.java.name, nextPage())
    }

    @Test
    fun reviewModeOffersPhoneLogin() {
        val seed = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject.apply {
            // Sets inReviewChannelVersion to this build's channel joined with its version name, so
            // the app should treat itself as in review.
            getAsJsonObject("config").addProperty("inReviewChannelVersion", MApp.context.channel + DeviceUtils.getVersionName()) }
        // HomeStandIn serves a temporary copy of the seed; finally stops it so later tests are
        // unaffected.
        HomeStandIn.start(File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() })
        try {
            val login = open(LoginActivity::class.java)
            // Waits for the seeded config to show the auditLogin entry.
            waitFor { login.findViewById<View>(R.id.auditLogin).visibility == View.VISIBLE }
            click(login, R.id.auditLogin)
            login.findViewById<TextView>(R.id.passPhone).text = "13800000000"
            login.findViewById<TextView>(R.id.passPwd).text = "secret"
            login.findViewById<CheckBox>(R.id.passAgree).isChecked = true
            click(login, R.id.passLoginBtn)
            waitFor { login.isFinishing }
            // The phone login ends with the nickname the server returns for it.
            assertEquals("用户0000", UserCenter.nickName)
        } finally { HomeStandIn.stop() }
    }

    @Test
    fun settingsShowTheUserAndDeleteIt() {
        StandIn.login()
        // Unlocked so the debug centre row can be clicked below.
        DebugSettings.isDevUnlocked = true
        val setting = open(SettingActivity::class.java)
        // A logged-in non-VIP user shows the nickname and the "未开通" expiry text.
        assertEquals(listOf(UserCenter.nickName, "未开通"), listOf(R.id.user_nickname, R.id.vip_expire_value).map { setting.findViewById<TextView>(it).text.toString() })
        click(setting, R.id.debug_center_container)
        assertEquals("com.rentevio.app.page.debug.DebugCenterActivity", nextPage())
        click(setting, R.id.del_user)
        // Deletion only goes ahead after confirming in the dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        waitFor { !UserCenter.isLoggedIn }
        assertEquals(LoginActivity::class.java.name, nextPage())
    }

    @Test
    fun vipStoreNeedsLoginAndAnUnpaidOrderLeavesTheUserNonVip() {
        val store = open(VipStoreActivity::class.java)
        val bind = store.binding
        // The three plans arrive from the server after the page opens.
        waitFor { bind.vipTypes.childCount == 3 }
        bind.submitButton.performClick()
        // While logged out, submit leads to the login page.
        assertEquals(LoginActivity::class.java.name, nextPage())
        StandIn.login()
        bind.vipTypes.getChildAt(1).performClick()
        bind.submitButton.performClick()
        waitFor { store.prepayId != null }
        // The second plan, child index 1, is sent as planId 2.
        assertEquals(2, server.received("orders").last()["planId"])
        // Posting pay result 0 through EventBus reaches the store; the server still reports the
        // order unpaid, so the user stays non-VIP and the page stays open.
        EventBus.getDefault().post(WXPayEntryActivity.WxPayEvent(0))
        waitFor { ShadowToast.getTextOfLatestToast() == "待支付，如果已经支付，请稍后重试" }
        assertFalse(UserCenter.isVip || store.isFinishing)
    }

    @Test
    fun activationCodeRefusalIsShownAsFailure() {
        StandIn.login()
        val page = open(JihuomaActivity::class.java)
        waitFor { page.findViewById<View>(R.id.rhjh).visibility == View.VISIBLE }
        click(page, R.id.submit)
        // An empty code is refused locally with a toast.
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast())
        page.findViewById<TextView>(R.id.text).text = "ABCD-1234"
        click(page, R.id.submit)
        waitFor { ShadowToast.getTextOfLatestToast() == "激活码无效或已被使用" }
        // A refused code leaves the page open and the user non-VIP.
        assertFalse(page.isFinishing || UserCenter.isVip)
        click(page, R.id.rhjh)
        assertEquals(WebActivity::class.java.name, nextPage())
    }

    @Test
    fun wishesAndFeedbackAreSentAndClose() {
        // Both pages use the same text and submit ids, so one loop checks both.
        for (page in listOf(FeedBackActivity::class.java, WantActivity::class.java)) {
            val a = open(page)
            click(a, R.id.submit)
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请输入"))
            a.findViewById<TextView>(R.id.text).text = "more data"
            click(a, R.id.submit)
            waitFor { a.isFinishing }
        }
        // The last two feedback bodies: the feedback as typed, then the wish with the "数据心愿:"
        // prefix.
        assertEquals(listOf("more data", "数据心愿:more data"), server.received("feedback").takeLast(2).map { it["txt"] })
    }
}
