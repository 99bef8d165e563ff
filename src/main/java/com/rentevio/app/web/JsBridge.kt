/*
 * Exposes a JavaScript interface whose doAction entry point looks up a named handler in a static
 * table. It parses the JSON params and runs the handler in a coroutine on the main thread. The
 * Gson-serialized result is sent back through window._js_bridge_callback. Handlers that wait for
 * the user, such as imageSelect and marketFeedback, suspend until a callback object resumes them.
 * The bridge holds its WebView only weakly, so setWebView must be called first; doAction,
 * postCallback and postPageLeave silently do nothing once the WebView or its Activity is gone.
 */
package com.rentevio.app.web

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import com.base.framework.expand.glide.GlideEngine
import com.google.gson.Gson
import com.gardelin.datasource.DataFetchManager
import com.gardelin.datasource.model.DataFetchConfig
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.report.EventReport
import com.rentevio.app.MainActivity
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.util.DeviceUtils
import com.rentevio.app.util.EvaluateHelper
import com.rentevio.app.util.showAltToast
import com.rentevio.app.util.showBottomToast
import com.rentevio.app.util.showOtherToast
import com.rentevio.app.util.showStyledToast
import com.rentevio.app.widget.WidgetConfigCenter
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class JsBridge {

    /**
     * Reply envelope. error() serializes through Gson as {"code":-1,"msg":...,"data":{}}.
     */
    class BridgeResp(val code: Int, val msg: String, val data: Map<*, *>) {
        companion object {
            fun error(msg: String): BridgeResp {
                return BridgeResp(-1, msg, emptyMap<Any?, Any?>())
            }
        }
    }

    /**
     * Loose converters for params parsed by Gson, where every JSON number arrives as Double.
     * Handlers can read counts and flags without caring which JS type was sent.
     */
    object ParamsUtil {
        fun toStringOrNull(value: Any?): String? = value?.toString()

        /**
         * Strings are parsed as decimals and then truncated, e.g. "3.7" gives 3 and "abc" gives
         * null. A Char yields its code point.
         */
        fun toInt(value: Any?): Int? {
            return when (value) {
                null -> null
                is Number -> value.toInt()
                is String -> value.toDoubleOrNull()?.toInt()
                is Char -> value.code
                else -> null
            }
        }

        /**
         * Only "true" or "1" in any case, and the number 1, count as true. Other strings, other
         * numbers and unrecognized types give false. Only null gives null, so a caller's ?:
         * default applies solely when the key is absent.
         */
        fun toBoolean(value: Any?): Boolean? {
            return when (value) {
                null -> null
                is Boolean -> value
                is String -> value.lowercase(Locale.getDefault()) in arrayOf("true", "1")
                is Number -> value.toDouble() == 1.0
                else -> false
            }
        }
    }

    companion object {

        /**
         * Shared by every bridge instance to run WebView calls on the UI thread, where WebView
         * methods must be called.
         */
        val mainHandler = Handler(Looper.getMainLooper())
        /**
         * Maps each action name to its handler. It is filled once by the init block when the
         * companion is first loaded; doAction looks names up here.
         */
        private val actions = HashMap<String, IAction>()

        // actionCell 映射
        init {
            // 埋点上报
            actions["event"] = object : IAction {
                // Fire-and-forget: it returns null, so the JS callback receives an empty payload.
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {
                    // Any of p1–p4 that is missing or not a string is sent as an empty string, so
                    // a numeric value from JS is dropped rather than converted.
                    EventReport.reportEvent(
                        params["event"] as? String ?: "", // ← 安全提取事件名
                        params["p1"] as? String ?: "",
                        params["p2"] as? String ?: "",
                        params["p3"] as? String ?: "",
                        params["p4"] as? String ?: ""
                    )
                    return null
                }
            }

            // 设置标题
            actions["setTitle"] = object : IAction {
                // Feeds the title to the WebView's chrome client as if the page had reported it.
                // Below API 26, or without a WebView or client, nothing happens.
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {
                    val webView = jsBridge.webView
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        webView?.webChromeClient?.onReceivedTitle(webView, params["title"]?.toString())
                    }

                    return null
                }
            }

            // 显示toast
            actions["showToast"] = object : IAction {
                // Missing or empty text shows nothing. type selects one of four toast styles and
                // defaults to info; an unrecognized type also shows nothing.
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {
                    val webView = jsBridge.webView!!
                    Log.d("JsBridge", "doAction: showToast: ${params["toast"]}")
                    val text = params["toast"]?.toString()
                    if (text.isNullOrEmpty()) return null
                    val type = params["type"] ?: "info"

                    when (type) {
                        "success" -> showAltToast(webView.context, text)
                        "error" -> showBottomToast(webView.context, text)
                        "warning" -> showOtherToast(webView.context, text)
                        "info" -> showStyledToast(webView.context, text)
                    }

                    return null
                }
            }

        // 获取app info
            actions["appInfo"] = object : IAction {
                // Returns a flat map of version, device and platform fields. device_model joins
                // brand and model with "|", and device_system_version is the numeric SDK level.
                @Throws(PackageManager.NameNotFoundException::class)
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {
                    val deviceInfo = DeviceUtils

                    return mapOf(
                        "app_version" to deviceInfo.getVersionName(),
                        "app_build" to deviceInfo.getVersionCode().toString(),
                        "device_model" to deviceInfo.getDeviceBrand() + "|" + deviceInfo.getDeviceModel(),
                        "device_system_version" to Build.VERSION.SDK_INT,
                        "react_version" to "11000",
                        "board" to Build.BOARD,
                        "brand" to Build.BRAND,
                        "device" to Build.DEVICE,
                        "platform" to "10"
                    )
                }
            }

            // openScheme
            actions["openScheme"] = object : IAction {
                // Passes a non-empty url to Router using the WebView's context. Without a WebView
                // the action ends without navigating.
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {
                    val url = ParamsUtil.toStringOrNull(params["url"])
                    if (!url.isNullOrEmpty()) {
                        val context = jsBridge.webView?.context ?: return null
                        Router.open(context, url)
                    }

                    return null
                }
            }

            // 关闭页面
            actions["closePage"] = object : IAction {
                // Throws if the bridge has lost its WebView; doAction turns that into an error
                // response.
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {

                    jsBridge.webView!!.closePage()

                    return null
                }
            }

            // 切换标题栏类型
            actions["changeTitleType"] = object : IAction {
                // A missing or unparsable type keeps the current type, but the title bar is
                // refreshed either way.
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {
                    val webView = jsBridge.webView!!

                    val newType = ParamsUtil.toInt(params["type"])
                        ?: webView.titleBarState.type

                    webView.titleBarState.type = newType

                    webView.updateTitleBarState()

                    return null
                }
            }

            // 图片选择
            actions["imageSelect"] = object : IAction {
                // Suspends until ImageSelectCallback resumes it with the images list, which is
                // empty on cancel.
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {
                    val shouldCompress = ParamsUtil.toBoolean(params["compress"]) ?: true

                    // 压缩质量 0.1-1.0，默认0.8
                    val quality = (params["quality"] as? Number)?.toDouble()?.coerceIn(0.1, 1.0) ?: 0.8
                    // Example: quality 0.75 gives 75, and quality 5 is clamped to 1.0 and gives
                    // 100. A non-numeric value, including a numeric string, falls back to 0.8.
                    val jpgQuality = (quality * 100).toInt()

                    return suspendCoroutine { continuation ->
                        val webView = jsBridge.webView!!
                        // The picker is created from an Activity. If the WebView's context is not
                        // one, the cast throws and doAction answers with the exception message.
                        val activity = webView.context as Activity

                        val pictureSelector = PictureSelector.create(activity)
                            .openGallery(SelectMimeType.ofImage())
                            .setImageEngine(GlideEngine.getInstance())

                        // count arrives from JSON as a Double and is truncated; a missing count
                        // allows one image.
                        val maxCount = ParamsUtil.toInt(params["count"]) ?: 1

                        pictureSelector.setMaxSelectNum(maxCount)
                            .forResult(ImageSelectCallback(continuation, jsBridge, shouldCompress, jpgQuality))
                    }
                }
            }

            // 评价反馈框
            actions["marketFeedback"] = object : IAction {
                // Shows the rating prompt and suspends until MarketFeedbackCallback resumes with
                // the user's choice.
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {

                    return suspendCoroutine { continuation ->
                        val webView = jsBridge.webView!!
                        val activity = webView.context as Activity

                        EvaluateHelper.evaluate(activity, MarketFeedbackCallback(continuation))
                    }
                }
            }

            // js触发widget实时更新
            actions["reloadWidget"] = object : IAction {
                // Only marks the widget configuration as refreshed; nothing is returned to the
                // page.
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {
                    WidgetConfigCenter.markRefreshed()
                    return null
                }
            }

            // 标记 MainActivity 需要刷新
            actions["dashNeedRefresh"] = object : IAction {
                // Only sets MainActivity's refresh flag to true; this action never clears it.
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {

                    MainActivity.setNeedRefresh(true)

                    return null
                }
            }

            // 数据请求
            actions["fetchData"] = object : IAction {
                // The whole params map is round-tripped through JSON so Gson can bind it to
                // DataFetchConfig. Configs with version above 2 are refused. Any exception,
                // including one thrown by the request itself, produces the same parameter-format
                // error map.
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {
                    try {
                        val gson = Gson()
                        val dataFetchConfig = gson.fromJson(gson.toJson(params), DataFetchConfig::class.java)

                        if (dataFetchConfig.version > 2){
                            return mapOf(
                                "success" to false,
                                "dataTime" to 0,
                                "errorMsg" to "客户端版本不支持",
                                "data" to HashMap<String, Any?>())
                        }
                        // No request data is passed here; fetchDataWithData is the variant that
                        // supplies a data map.
                        val response = DataFetchManager.doRequest(null, dataFetchConfig)
                        return mapOf(
                            "success" to response.success,
                            "dataTime" to response.dataTime,
                            "errorMsg" to response.errorMsg,
                            "data" to response.data
                        )
                    }catch (e: Exception){
                        return mapOf(
                            "success" to false,
                            "dataTime" to 0,
                            "errorMsg" to "参数格式有误",
                            "data" to HashMap<String, Any?>())
                    }
                }
            }

        // 日志
        actions["log"] = object : IAction {
            // A missing msg logs an empty line.
            override suspend fun execute(
                jsBridge: JsBridge,
                params: HashMap<String, Any?>
            ): Any? {
                Log.d("bridge-log", (params["msg"] ?: "").toString())

                return null
            }
        }

            // 获取用户信息
            actions["userInfo"] = object : IAction {
                // A logged-out user gets an empty map rather than an error.
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {
                    val userCenter = UserCenter

                    if (!userCenter.isLoggedIn) return emptyMap<String, Any?>()

                    val update = params["update"] as? String
                    // Only the string "1" triggers an update before reading. A numeric 1 from JSON
                    // is a Double, so the as? String cast yields null and no update runs.
                    if (update ?: "0" == "1") {
                        userCenter.updateUserInfo()
                    }

                    return mapOf(
                        "uid"         to userCenter.uid,
                        "nickName"    to userCenter.nickName,
                        "headImgUrl"  to userCenter.headImgUrl,
                        "token"       to userCenter.token,
                        "vipExpat"  to userCenter.vipExpAt,
                        "expAt" to userCenter.expAt
                    )
                }
            }

            // 刷新 token
            actions["refreshToken"] = object : IAction {
                // On success, returns the same fields as userInfo.
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {
                    val userCenter = UserCenter

                    if (!userCenter.isLoggedIn) {
                        return mapOf(
                            "code" to "-1",
                            "msg" to "当前用户未登录"
                        )
                    }

                    userCenter.handleUnauthorized()

                    // Re-checked because the user may no longer be logged in after
                    // handleUnauthorized. In both refusal cases code is the string "-1", not a
                    // number.
                    if (!userCenter.isLoggedIn) {
                        return mapOf(
                            "code" to "-1",
                            "msg" to "当前用户未登录"
                        )
                    }

                    return mapOf(
                        "uid"         to userCenter.uid,
                        "nickName"    to userCenter.nickName,
                        "headImgUrl"  to userCenter.headImgUrl,
                        "token"       to userCenter.token,
                        "vipExpat"  to userCenter.vipExpAt,
                        "expAt" to userCenter.expAt
                    )
                }
            }

            // Unlike fetchData, only params["config"] is bound to DataFetchConfig, while
            // params["data"] is passed to the request. A data value that is not a map becomes
            // null.
            actions["fetchDataWithData"] = object : IAction {
                override suspend fun execute(
                    jsBridge: JsBridge,
                    params: HashMap<String, Any?>
                ): Any? {
                    try {
                        val data = params["data"] as? Map<String, Any?>
                        val configObj = params["config"]

                        Log.d("JsBridge", "doAction: fetchDataWithData $data   $configObj")

                        val gson = Gson()
                        val dataFetchConfig = gson.fromJson(gson.toJson(configObj), DataFetchConfig::class.java)

                        if (dataFetchConfig.version > 2){
                            return mapOf(
                                "success" to false,
                                "dataTime" to 0,
                                "errorMsg" to "客户端版本不支持",
                                "data" to HashMap<String, Any?>())
                        }
                        val response = DataFetchManager.doRequest(data, dataFetchConfig)
                        return mapOf(
                            "success" to response.success,
                            "dataTime" to response.dataTime,
                            "errorMsg" to response.errorMsg,
                            "data" to response.data
                        )
                    }catch (e: Exception){}
                    // Reached only when an exception was swallowed above.
                    return mapOf(
                        "success" to false,
                        "dataTime" to 0,
                        "errorMsg" to "参数格式有误",
                        "data" to HashMap<String, Any?>())
                }
            }

        }

        // 登陆必传参数的actionCells
        private val loginRequiredActions = ArrayList<String>()

        /**
         * postCallback repeats the WebView check, so a page torn down while the action ran gets no
         * callback.
         */
        private fun dispatchCallback(jsBridge: JsBridge, callbackId: String, response: String) {
            jsBridge.postCallback(callbackId, response)
        }

        /**
         * A null bridge is never ready; otherwise readiness is the same as isWebViewValid.
         */
        private fun isBridgeReady(jsBridge: JsBridge?): Boolean {

            jsBridge ?: return false

            return jsBridge.isWebViewValid
        }

        fun evaluateCallback(jsBridge: JsBridge, callbackId: String, response: String) {
            // The id is quoted, and the response is inserted as a raw JSON literal, e.g.
            // window._js_bridge_callback('42',{"code":-1,...}). The value the script returns is
            // ignored.
            jsBridge.webView?.evaluateJavascript("javascript:window._js_bridge_callback('$callbackId',$response);", ::ignoreCallbackResult)
        }

        fun ignoreCallbackResult(@Suppress("UNUSED_PARAMETER") s: String?) = Unit

        fun evaluatePageLeave(jsBridge: JsBridge, s: String) {
            // The type is passed as a quoted string; the script's return value is ignored.
            jsBridge.webView?.evaluateJavascript("javascript:window._js_bridge_pageLeave('$s');", ::ignorePageLeaveResult)
        }
        fun ignorePageLeaveResult(@Suppress("UNUSED_PARAMETER") s: String?) = Unit
    }

    /**
     * Weak, so the bridge does not keep a closed WebView alive. It is null until setWebView runs,
     * and after collection webView returns null and the bridge stops responding.
     */
    private var webViewRef: WeakReference<CommonWebView?>? = null
    val webView: CommonWebView?
        get() = webViewRef?.get()

    /**
     * Called by page script on a background thread rather than the main thread. A null or empty
     * callbackId means no reply is sent.
     */
    @JavascriptInterface
    fun doAction(action: String, params: String?, callbackId: String?) {
        Log.i("JsBridge", "doAction: $action;$params;$callbackId")
        // With no live WebView the call is dropped without any callback.
        if (!isWebViewValid) return
        val actionCell = actions[action]
        // An unknown action is answered at once with an error, without starting a coroutine.
        actionCell ?: run {
            Log.w("JsBridge", "doAction: $action not found!!")
            val response = BridgeResp.error("不支持的桥接")
            val responseJ = Gson().toJson(response)
            if (!callbackId.isNullOrEmpty()) {
                postCallback(callbackId, responseJ)
            }
            return
        }
        // View actions need the main thread; unreadable params are answered as an error below.
        GlobalScope.launch(Dispatchers.Main) {
            // Malformed params JSON, a dead bridge, a login refusal and exceptions thrown by the
            // action all become a BridgeResp error, so a caller with a callbackId still gets a
            // reply while the WebView lives.
            val response: Any? = try {
                val p = if (!params.isNullOrEmpty()) {
                    // Gson maps JSON numbers to Double and nested objects to maps, which is why
                    // handlers go through ParamsUtil.
                    Gson().fromJson(params, HashMap::class.java) as HashMap<String, Any?>
                } else {
                    null
                }
                val p2 = p ?: HashMap()
                // Checked again inside the coroutine because the page may have closed between the
                // JS call and this dispatch.
                if (!isBridgeReady(this@JsBridge)) {
                    BridgeResp.error("环境异常")
                } else {
                    // Only actions listed in loginRequiredActions are refused while logged out;
                    // every other action runs regardless.
                    if (!UserCenter.isLoggedIn && loginRequiredActions.contains(action)) {
                        BridgeResp.error("请先登录")
                    } else {
                        actionCell.execute(this@JsBridge, p2)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                BridgeResp.error(e.message ?: "发生异常")
            }
            // A null result is sent as an empty string rather than JSON null.
            val responseJ = if (response == null) "" else Gson().toJson(response)
            if (!callbackId.isNullOrEmpty()) {
                dispatchCallback(this@JsBridge, callbackId, responseJ)
            }
        }
    }

    /**
     * Callable from any thread, because the evaluation itself is posted to the main looper.
     */
    fun postCallback(callbackId: String, response: String) {
        if (!isWebViewValid) return
        mainHandler.post { evaluateCallback(this@JsBridge, callbackId, response) }
    }

    /**
     * False when there is no WebView, or when any Activity in its context's wrapper chain is
     * finishing or destroyed.
     */
    val isWebViewValid: Boolean
        get() {
            val webView = this.webView
            if (webView == null) return false
            return isContextValid(webView.context)
        }

    @JavascriptInterface
    fun interceptPageLeave() {
        // Only sets jsInterceptPageLeave on the WebView, and does nothing once the WebView is
        // gone.
        val webView = webView
        webView?.jsInterceptPageLeave = true
    }

    @JavascriptInterface
    fun log(message: String?) {
        Log.d("JsBridge_Log", message.toString())
    }

    fun postPageLeave(type: String) {
        // Skipped when the WebView is no longer valid; otherwise the notification is evaluated on
        // the main thread.
        if (!isWebViewValid) return
        mainHandler.post(Runnable {
            evaluatePageLeave(this@JsBridge, type)
        })
    }

    /**
     * Replaces any previous reference. Passing null makes the bridge invalid.
     */
    fun setWebView(webView: CommonWebView?) {
        this.webViewRef = WeakReference<CommonWebView?>(webView)
    }

    /**
     * Handlers run on the main thread inside doAction's coroutine and may suspend. Their result is
     * Gson-serialized for the callback, with null becoming an empty string, and any exception
     * becomes an error response.
     */
    interface IAction {
        @Throws(PackageManager.NameNotFoundException::class)
        suspend fun execute(jsBridge: JsBridge, params: HashMap<String, Any?>): Any?
    }

    /**
     * Walks the ContextWrapper chain through baseContext. An Activity is itself a ContextWrapper,
     * so a live Activity continues to its base, and the first context that is not a wrapper ends
     * the walk as valid.
     */
    private fun isContextValid(context: Context?): Boolean {
        if (context == null) return false
        if (context is Activity) {
            if (context.isDestroyed || context.isFinishing) return false
        }
        if (context is ContextWrapper) return isContextValid(context.baseContext)

        return true
    }
}
