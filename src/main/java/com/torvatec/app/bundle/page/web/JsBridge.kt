/*
 * Lets page JavaScript call named native actions through a WebView interface and receive JSON
 * replies. doAction finds the action in the shared mActions registry and parses the JSON argument
 * into a HashMap. It then runs the action in a coroutine on the main thread, serializes the
 * outcome with Gson and passes it to callback, which evaluates window._js_bridge_callback in the
 * page. The WebView is held weakly, and isLegalWebView is checked before the lookup, before the
 * action runs and before each script is posted. Errors come back as BridgeResp objects, and
 * successes as the action's own map.
 */
package com.torvatec.app.bundle.page.web

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import com.base.framework.expand.glide.GlideEngine
import com.torvatec.app.bundle.model.net.interceptor.HeaderInterceptor
import com.google.gson.Gson
import com.gardelin.lib.vparser.util.LogUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.report.EventReport
import com.rentevio.BrickLocalDataManager
import com.rentevio.app.MainActivity
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.WidgetManager
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.util.DeviceUtils
import com.rentevio.app.util.showError
import com.rentevio.app.util.showInfo
import com.rentevio.app.util.showSuccess
import com.rentevio.app.util.showWarning
import com.rentevio.app.web.CommonWebView
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("FunctionName", "PropertyName")
class JsBridge {
    /**
     * Only a weak reference is kept, so the bridge never keeps the WebView or its Activity alive.
     * webView reads null once the view is collected, and every caller must handle that.
     */
    private var webViewRef: WeakReference<CommonWebView?>? = null
    var webView: CommonWebView?
        get() {
            return webViewRef?.get()
        }
        set(value) {
            webViewRef = WeakReference(value)
        }

    /**
     * Walks the wrapper chain. An Activity is itself a ContextWrapper, so after its
     * destroyed/finishing check the recursion moves on to its base context. It ends true at the
     * first non-wrapper context, or false at a null one.
     */
    private fun isLegalContext(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        if (context is Activity) {
            if (context.isDestroyed || context.isFinishing) {
                return false
            }
        }
        if (context is ContextWrapper) {
            return isLegalContext(context.baseContext)
        }
        return true
    }

    /**
     * False when the view is gone or when its context chain contains a finishing or destroyed
     * Activity.
     */
    private fun isLegalWebView(): Boolean {
        val webView = this.webView ?: return false
        return isLegalContext(webView.context)
    }

    /**
     * Reply envelope: code is -1 for an error and 0 for success, and data is never null, so Gson
     * writes an object such as {"code":-1,"msg":"...","data":{}}.
     */
    class BridgeResp(var code: Int, var msg: String, var data: Map<*, *>) {
        companion object {
            fun error(msg: String): BridgeResp {
                return BridgeResp(-1, msg, emptyMap<Any, Any>())
            }

            fun success(data: Map<*, *>? = null): BridgeResp {
                return BridgeResp(0, "ok", data ?: emptyMap<Any, Any>())
            }
        }
    }

    /**
     * Lets page script write to logcat under its own tag. A null message logs as "null".
     */
    @JavascriptInterface
    fun log(msg: String?) {
        Log.d("JsBridge_Log", msg.toString())
    }

    /**
     * Entry point from page script. WebView calls JavascriptInterface methods off the main thread,
     * so the work is moved to Dispatchers.Main below. Without a callback ID the action still runs,
     * but nothing is sent back.
     */
    @JavascriptInterface
    fun doAction(action: String, data: String?, callback: String?) {
        Log.i(TAG, "doAction: $action;$data;$callback")
        if (!isLegalWebView()) {
            return
        }
        // An unknown action is answered at once with an error reply, without starting a coroutine.
        val func = mActions[action]
        if (func == null) {
            Log.w(TAG, "doAction: $action not found!!")
            val msg = Gson().toJson(BridgeResp.error("不支持的桥接"))
            if (!callback.isNullOrEmpty()) {
                callback(callback, msg)
            }
            return
        }
        // Gson decodes JSON numbers into Double here, so {"count":3} arrives as 3.0, and
        // ParamsUtil converts these. Empty data and the JSON literal null both give an empty map.
        val map: HashMap<*, *> = if (data.isNullOrEmpty()) {
            HashMap<String, Any?>();
        } else {
            Gson().fromJson(data, HashMap::class.java);
        } ?: HashMap<String, Any?>();
        // The validity check is repeated inside the coroutine because the page may close between
        // this call and the moment the main thread runs the block.
        GlobalScope.launch(Dispatchers.Main) {
            val ret: Any? = try {
                if (!isLegalWebView()) {
                    BridgeResp.error("环境异常")
                } else if (!UserCenter.isLogin() && needLoginAction.contains(action)) {
                    BridgeResp.error("请先登录")
                } else {
                    // An action that returns null makes Gson write the literal null, so the page
                    // callback receives null rather than an object.
                    func.doAction(this@JsBridge, map)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception from an action, including a parse error thrown by
                // ParamsUtil.getLong or getColor, becomes an error reply carrying its message.
                BridgeResp.error(e.message ?: "发生异常")
            }
            val json = Gson().toJson(ret)
            if (!callback.isNullOrEmpty()) {
                callback(callback, json)
            }
        }
    }

    /**
     * callbackID is JSON-encoded so it becomes a quoted, escaped JS string, while data is already
     * JSON and is inserted as a literal. For ID "cb1" and data {}, the page runs
     * window._js_bridge_callback("cb1",{}). The call is posted to the main looper because WebView
     * must be used from that thread.
     */
    private fun callback(callbackID: String, data: String) {
        if (!isLegalWebView()) {
            return
        }
        mainHandler.post {
            webView?.evaluateJavascript(
                "javascript:window._js_bridge_callback(${Gson().toJson(callbackID)},$data);"
            ) {

            }
        }
    }

    /**
     * Asks the page to handle a back press by calling window._js_bridge_backPress. It is called
     * from native code, is not exposed to script, and ignores the script's result.
     */
    fun jsBackPress() {
        if (!isLegalWebView()) {
            return
        }
        mainHandler.post {
            webView?.evaluateJavascript(
                "javascript:window._js_bridge_backPress();"
            ) {

            }
        }
    }

    /**
     * Converters for values in the decoded argument map. Each returns null for a missing value, so
     * callers can supply a default with ?:.
     */
    object ParamsUtil {
        fun getString(value: Any?): String? {
            if (value == null) {
                return null;
            }
            return value.toString()
        }

        /**
         * Numbers are truncated, so 3.0 or 3.9 gives 3. A string goes through Double first, so
         * "3.9" gives 3 and "abc" gives null. A Char gives its code.
         */
        fun getInt(value: Any?): Int? {
            if (value == null) {
                return null;
            }
            if (value is Number) {
                return value.toInt()
            }
            if (value is String) {
                return value.toDoubleOrNull()?.toInt()
            }
            if (value is Char) {
                return value.code
            }
            return null
        }

        /**
         * A string is parsed with toLong directly, so "3.9" or "abc" throws NumberFormatException,
         * which doAction turns into an error reply.
         */
        fun getLong(value: Any?): Long? {
            if (value == null) {
                return null;
            }
            if (value is Number) {
                return value.toLong()
            }
            if (value is String) {
                return value.toLong()
            }
            if (value is Char) {
                return value.code.toLong()
            }
            return null
        }

        /**
         * Numbers are taken as packed ARGB ints as they stand. Strings must start with "#" and go
         * to Color.parseColor, which throws on a malformed value such as "#12". Other strings give
         * null.
         */
        fun getColor(value: Any?): Int? {
            if (value == null) {
                return null;
            }
            if (value is Number) {
                return value.toInt()
            }
            if (value is String) {
                if (value.startsWith("#")) {
                    return Color.parseColor(value)
                }
            }
            return null
        }

        /**
         * "true" in any letter case and "1" are true, as is any number equal to 1.0. Any other
         * non-null type is false, while null stays null so a caller's default applies.
         */
        fun isTrue(value: Any?): Boolean? {
            if (value == null) {
                return null;
            }
            if (value is Boolean) {
                return value
            }
            if (value is String) {
                return arrayOf("true", "1").contains(value.lowercase(Locale.getDefault()))
            }
            if (value is Number) {
                return value.toDouble() == 1.0
            }
            return false
        }
    }

    /**
     * Contract for registered actions: each runs on the main thread inside doAction's coroutine,
     * may suspend, and returns the map sent back to the page, or null.
     */
    interface IAction {
        @Throws(PackageManager.NameNotFoundException::class)
        suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>?;
    }

    companion object {
        private const val TAG = "JsBridge"

        // 当前js-bridge版本
        private const val VERSION = "1";
        /**
         * Shared main-thread handler used to post every evaluateJavascript call.
         */
        val mainHandler = Handler(Looper.getMainLooper());

        // 所有扩展的方法
        val mActions = HashMap<String/*method*/, IAction>()

        // 需要登录才能使用的方法
        val needLoginAction = arrayListOf<String/*method*/>()

        /**
         * Runs once, when the companion is first used, so every JsBridge instance shares the same
         * registry. Actions not added here are answered with an error.
         */
        init {
            // 上传事件到中心
            mActions["event"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    // Only string values are read. Gson decodes a number as Double, so {"p1":5}
                    // reports an empty p1.
                    val event = data["event"] as? String ?: ""
                    val p1 = data["p1"] as? String ?: ""
                    val p2 = data["p2"] as? String ?: ""
                    val p3 = data["p3"] as? String ?: ""
                    val p4 = data["p4"] as? String ?: ""
                    EventReport.addEvent(event, p1, p2, p3, p4)
                    return null;
                }
            }
            // 设置titleBar
            mActions["setTitle"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    val webView = jsBridge.webView
                    // Below API 26 the title is ignored. Otherwise it is passed to the chrome
                    // client as if the page had reported it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        webView?.webChromeClient?.onReceivedTitle(webView, data["title"]?.toString())
                    }
                    return null;
                }
            }
            // 展示一个toast
            mActions["showToast"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    val webView = jsBridge.webView!!
                    Log.d(TAG, "doAction: showToast: ${data["toast"]}")
                    val toast = data["toast"]?.toString()
                    if (toast.isNullOrEmpty()) {
                        return null;
                    }
                    // type is compared as it was decoded, so an unknown or non-string type such as
                    // 1 shows nothing, while a missing one falls back to info.
                    val type = data["type"] ?: "info"
                    if (type == "info") {
                        webView.context.showInfo(toast)
                    } else if (type == "success") {
                        webView.context.showSuccess(toast)
                    } else if (type == "error") {
                        webView.context.showError(toast)
                    } else if (type == "warning") {
                        webView.context.showWarning(toast)
                    }
                    return null;
                }
            }
            // 获取应用信息
            mActions["appInfo"] = object : IAction {
                @Throws(PackageManager.NameNotFoundException::class)
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    // Values are gathered on every call, and the two fixed strings are sent
                    // unchanged.
                    return mapOf(
                        "app_version" to DeviceUtils.getAppVersion(),
                        "app_build" to DeviceUtils.getAppBuild().toString(),
                        "device_model" to DeviceUtils.getDeviceBrand() + "|" + DeviceUtils.getDeviceModel(),
                        "device_system_version" to Build.VERSION.SDK_INT,
                        "react_version" to "10002",
                        "board" to Build.BOARD,
                        "brand" to Build.BRAND,
                        "device" to Build.DEVICE,
                        "platform" to "10",
                    )
                }
            }
            // 打开协议
            mActions["openScheme"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    // A missing or empty URL does nothing. Otherwise the app Router handles it
                    // with the WebView's context.
                    val url = ParamsUtil.getString(data["url"])
                    if (url.isNullOrEmpty()) {
                        return null
                    }
                    val context = jsBridge.webView?.context
                    if (context != null) {
                        Router.url(context, url)
                    }
                    return null
                }
            }
            // 关闭当前页
            mActions["closePage"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    val webView = jsBridge.webView!!
                    webView.closePage()
                    return null;
                }
            }
            // 修改titleBar样式
            mActions["changeTitleType"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    val webView = jsBridge.webView!!
                    val type = ParamsUtil.getInt(data["type"])
                    LogUtil.d("changeTitleType::type=${type}")
                    // A missing or unreadable type keeps the current one, but titleBarStateChanged
                    // is still called. "2" and 2 both set type 2.
                    webView.titleBarState.type = type ?: webView.titleBarState.type
                    webView.titleBarStateChanged()
                    return null;
                }
            }
            // 选择图片
            mActions["imageSelect"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    // Compression defaults to on, and count defaults to 1, when the page omits
                    // them.
                    val isCompress = ParamsUtil.isTrue(data["compress"]) ?: true;
                    val webView = jsBridge.webView!!
                    // Suspends this coroutine until ImageSelectCallback resumes it on a pick or a
                    // cancel. The returned {"images": [...]} map becomes the page's reply.
                    return suspendCoroutine<Map<*, *>> { continuation ->
                        PictureSelector.create(webView.context as Activity)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideEngine.createGlideEngine())
                            .selectionMode(PictureConfig.MULTIPLE)
                            .maxSelectNum(ParamsUtil.getInt(data["count"]) ?: 1)
                            .forResult(ImageSelectCallback(continuation, isCompress));
                    }
                }
            }
            // 刷新widget配置
            mActions["reloadWidget"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    WidgetManager.checkUpdate(true);
                    return null;
                }
            }
            // 标记首页需要刷新dash
            mActions["dashNeedRefresh"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    // Only sets a static flag on MainActivity and returns null.
                    MainActivity.brickChanged = true;
                    return null;
                }
            }
            // 设置本地数据
            mActions["setLocalData"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    // A missing id or key becomes an empty string, and a non-string value is
                    // stored as null.
                    val widget_id = data["id"] as? String ?: "";
                    val key = data["key"] as? String ?: "";
                    val value = data["value"] as? String;
                    BrickLocalDataManager.putData(widget_id, key, value);
                    return null;
                }
            }
            // 获取本地数据
            mActions["getLocalData"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    val widget_id = data["id"] as? String ?: "";
                    val key = data["key"] as? String ?: "";
                    // The stored value is returned under "data" exactly as BrickLocalDataManager
                    // gives it.
                    return mapOf(
                        "data" to BrickLocalDataManager.getData(widget_id, key),
                    )
                }
            }
            // 获取全部本地数据
            mActions["getLocalDataAll"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    val widget_id = data["id"] as? String ?: "";
                    return mapOf(
                        "data" to BrickLocalDataManager.getAllData(widget_id),
                    )
                }
            }
            // 用户信息
            mActions["userInfo"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    // A logged-out user gets an empty object rather than an error reply.
                    if (!UserCenter.isLogin()) {
                        return emptyMap<Any, Any>()
                    }
                    // Only the string "1" triggers a refresh, because a numeric 1 decodes as
                    // Double and is ignored. The fields below are read as soon as updateUserInfo
                    // returns.
                    val update = data["update"] as? String ?: "0";
                    if (update == "1") {// 重新更新用户信息
                        UserCenter.updateUserInfo();
                    }
                    return mapOf(
                        "uid" to UserCenter.uid,
                        "nickName" to UserCenter.nick,
                        "headImgUrl" to UserCenter.headImgUrl,
                        "token" to UserCenter.token,
                        "vipExpat" to UserCenter.vipExpAt,
                        "expAt" to UserCenter.expAt,
                    )
                }
            }
            // 刷新token
            mActions["refreshToken"] = object : IAction {
                override suspend fun doAction(jsBridge: JsBridge, data: HashMap<*, *>): Map<*, *>? {
                    // Error replies from this action are plain maps whose code is the string "-1",
                    // unlike BridgeResp, whose code is the number -1.
                    if (!UserCenter.isLogin()) {
                        return mapOf(
                            "code" to "-1",
                            "msg" to "当前用户未登录",
                        )
                    }
                    try {
                        // The interceptor flag is set before the request and cleared on every exit
                        // path: failure, success and exception.
                        HeaderInterceptor.setRefreshToken(true);
                        val resp = AppApi.service.refreshTokenSuspend();
                        val user = resp.data;
                        if (!resp.isSuccess() || user == null) {
                            HeaderInterceptor.setRefreshToken(false);
                            return mapOf(
                                "code" to "-1",
                                "msg" to (resp.msg ?: "刷新错误"),
                            )
                        }
                        // The refreshed user takes the current nickname and avatar URL before
                        // login, so those two fields come from the existing session.
                        user.nickName = UserCenter.nick;
                        user.headImgUrl = UserCenter.headImgUrl;
                        UserCenter.login(user);
                        HeaderInterceptor.setRefreshToken(false);
                    } catch (e: java.lang.Exception) {
                        HeaderInterceptor.setRefreshToken(false);
                        e.printStackTrace()
                        return mapOf(
                            "code" to "-1",
                            "msg" to "数据异常",
                        )
                    }
                    // Reached only after login(user) has run with the refreshed user, so these
                    // values include the new token.
                    return mapOf(
                        "uid" to UserCenter.uid,
                        "nickName" to UserCenter.nick,
                        "headImgUrl" to UserCenter.headImgUrl,
                        "token" to UserCenter.token,
                        "vipExpat" to UserCenter.vipExpAt,
                        "expAt" to UserCenter.expAt,
                    )
                }
            }
        }
    }
}
