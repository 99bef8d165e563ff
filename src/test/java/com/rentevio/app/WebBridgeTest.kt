/*
 * Tests the web pages and their JavaScript bridge without a browser. WebActivity and
 * SheetWebActivity load the URL from the url extra, and the bridge's doAction is called as a page
 * script would call it. Each call gets a fresh id, and its answer is read from the last JavaScript
 * the shadowed WebView evaluated, once that mentions the id in quotes. Every test starts logged
 * out, so userInfo answers are predictable.
 */
package com.rentevio.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.webkit.ValueCallback
import com.rentevio.app.StandIn.waitFor
import com.rentevio.app.page.FeedBackActivity
import com.rentevio.app.web.SheetWebActivity
import com.rentevio.app.web.WebActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    /**
     * The app is pointed at the server and its base URL taken once per test instance.
     */
    private val base = StandIn.pointApp().baseUrl()
    /**
     * Counter behind the call ids c1, c2, and so on; they are unique within an instance, so one
     * call's answer cannot be mistaken for an earlier one's.
     */
    private var callId = 0

    @Before
    fun loggedOut() = HomeStandIn.logout()

    private fun <T : WebActivity> open(c: Class<T>, url: String) =
        Robolectric.buildActivity(c, Intent().putExtra("url", url)).setup().get()

    /** Calls the bridge as a page script would and returns what it hands back to the page. */
    private fun WebActivity.call(action: String, params: String? = null): String {
        val id = "c${++callId}"
        binding!!.web.jsBridge.doAction(action, params, id)
        // The wait ends at the first evaluated script naming this call's id in quotes.
        waitFor { shadowOf(binding!!.web).lastEvaluatedJavascript?.contains("'$id'") == true }
        return shadowOf(binding!!.web).lastEvaluatedJavascript
    }

    @Test
    fun pagesOpenTheUrlWithItsTitleBarAndBackWalksHistoryThenCloses() {
        for (page in listOf(WebActivity::class.java, SheetWebActivity::class.java)) {
            // __titleType=1 and __title are expected to show the mini title bar with the given
            // title and hide the normal one.
            val url = "${base}api/paper/115?__titleType=1&__title=协议"
            val web = open(page, url)
            val shadow = shadowOf(web.binding!!.web)
            assertEquals(url, shadow.lastLoadedUrl)
            assertEquals("协议", web.binding!!.normalTitle.text.toString())
            assertEquals(View.VISIBLE, web.binding!!.titleMini.visibility)
            assertEquals(View.GONE, web.binding!!.titleNormal.visibility)
            shadow.setCanGoBack(true)
            web.onBackPressed()
            // With history, back goes back once inside the WebView and keeps the page open;
            // setCanGoBack is how the shadow fakes that history.
            assertEquals(1, shadow.goBackInvocations)
            assertFalse(web.isFinishing)
            shadow.setCanGoBack(false)
            web.onBackPressed()
            // Without history, back finishes the page.
            assertTrue(web.isFinishing)
        }
    }

    @Test
    fun bridgeRunsItsActionsAndAnswersThroughTheCallback() {
        val page = open(WebActivity::class.java, "${base}api/paper/121")
        // appInfo answers with platform 10, the value the header test expects in x-plat.
        assertTrue(page.call("appInfo").contains("\"platform\":\"10\""))
        page.call("setTitle", """{"title":"新标题"}""")
        assertEquals("新标题", page.binding!!.normalTitle.text.toString())
        for (type in listOf("success", "error", "warning", "info")) {
            page.call("showToast", """{"toast":"$type!","type":"$type"}""")
            assertEquals("$type!", ShadowToast.getTextOfLatestToast())
        }
        page.call("changeTitleType", """{"type":2}""")
        // Type 2 hides both title bars.
        assertEquals(listOf(View.GONE, View.GONE), listOf(page.binding!!.titleNormal.visibility, page.binding!!.titleMini.visibility))
        page.call("openScheme", """{"url":"coreData:///core/feedback?bid=7"}""")
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(FeedBackActivity::class.java.name, opened.component!!.className)
        assertEquals(7L, opened.getLongExtra("bid", -1))
        val fetch = """{"version":1,"config":{"type":"api","url":"${base}api/config/how_to_get_jihuoma"}}"""
        // fetchData gets a config of type api with a URL; success true in the answer means the
        // request went through.
        assertTrue(page.call("fetchData", fetch).contains("\"success\":true"))
        // ${'$'} leaves a literal ${k} in the config URL, which fetchDataWithData fills from data
        // before fetching.
        val withData = """{"data":{"k":"how_to_get_jihuoma"},"config":{"version":1,"config":{"type":"api","url":"${base}api/config/${'$'}{k}"}}}"""
        assertTrue(page.call("fetchDataWithData", withData).contains("api/paper/130"))
        // Only that each of these actions answers is checked.
        for (quiet in listOf("event", "log", "dashNeedRefresh", "reloadWidget")) page.call(quiet, """{"event":"e","msg":"m"}""")
        // Logged out, userInfo answers with an empty object as its last argument.
        assertTrue(page.call("userInfo").endsWith(",{});"))
        StandIn.login()
        assertTrue(page.call("userInfo").contains(UserCenter.token))
        // After login, userInfo carries the token and refreshToken carries the uid.
        assertTrue(page.call("refreshToken").contains("\"uid\":\"${UserCenter.uid}\""))
        // Called directly with a fixed id, since the wait is on the page finishing rather than on
        // an answer.
        page.binding!!.web.jsBridge.doAction("closePage", null, "close")
        waitFor { page.isFinishing }
    }

    @Test
    fun unknownActionsAndBadParamsAnswerWithAnError() {
        val page = open(WebActivity::class.java, "${base}api/paper/121")
        assertTrue(page.call("nope").contains("\"code\":-1"))
        assertTrue(page.call("appInfo", "{not json").contains("\"code\":-1"))
    }

    @Test
    fun dialogsPickersAndPageLeaveGoThroughTheActivity() {
        val page = open(WebActivity::class.java, "${base}api/paper/121")
        val web = page.binding!!.web
        web.jsBridge.doAction("marketFeedback", null, "fb")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().cancel()
        // Cancelling the dialog is expected to answer the page with result cancel.
        waitFor { shadowOf(web).lastEvaluatedJavascript?.contains("{\"result\":\"cancel\"}") == true }
        // the close button answers the page as well
        web.jsBridge.doAction("marketFeedback", null, "fb2")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.id_dialog_close).performClick()
        waitFor { shadowOf(web).lastEvaluatedJavascript?.contains("'fb2'") == true }
        SystemClock.sleep(1000) // the picker ignores a request within 600 ms of the last (clock start here)
        web.jsBridge.doAction("imageSelect", """{"count":2}""", "img")
        waitFor { shadowOf(page).peekNextStartedActivity() != null }
        // imageSelect opens an external picker activity; only its class name is checked.
        assertTrue(shadowOf(page).nextStartedActivity.component!!.className.contains("PictureSelector"))
        var picked: Array<Uri>? = null
        // The chooser callback must be taken (true); the result fed back below has to reach it as
        // a single Uri.
        assertTrue(web.mWebViewChromeClient!!.onShowFileChooser(web, ValueCallback { picked = it }, null))
        val chooser = shadowOf(page).nextStartedActivityForResult
        // receiveResult delivers the result to the activity as if the chooser had finished with
        // RESULT_OK.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://x/1")))
        assertEquals("content://x/1", picked!!.single().toString())
        web.jsBridge.interceptPageLeave()
        page.onBackPressed()
        // Once the page intercepts leaving, back is handed to the page as pageLeave('back'), and
        // the activity stays open.
        waitFor { shadowOf(web).lastEvaluatedJavascript.contains("_js_bridge_pageLeave('back')") }
        assertFalse(page.isFinishing)
    }
}
