/*
 * Renders dashboard bricks onto home-screen app widgets from three provider classes. Each widget
 * id is mapped to a brick pid in connectSp. brickSp is an older JSON store that resolveBrickPid
 * moves into connectSp when it is read. validateWidgets and updateWidgets list every widget, then
 * show a login or bind prompt or fetch the brick on an IO coroutine. sendToRemote then decorates
 * the brick bitmap, caps its size and pushes it with a click intent. bindStates records what each
 * widget last showed so identical pushes are skipped, and init must run before any other call.
 */
package com.rentevio.app.widget

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.RemoteViews

import androidx.appcompat.content.res.AppCompatResources

import com.google.gson.Gson
import com.rentevio.app.R
import com.rentevio.app.UserCenter
import com.rentevio.app.brick.OriginBrickManager
import com.rentevio.app.brick.container.dashboard.DashboardBrickItem
import com.rentevio.app.brick.container.dashboard.DashboardManager
import com.rentevio.app.brick.container.dashboard.buildFallbackUrl
import com.rentevio.app.brick.container.dashboard.itemState
import com.rentevio.app.brick.container.dashboard.getOptionalTimestamp
import com.rentevio.app.brick.container.dashboard.stateCache
import com.rentevio.app.collect.CollectAgent
import com.rentevio.app.expend.dpToPx
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.page.SplashActivity
import com.rentevio.app.page.WidgetSelectBricksActivity
import com.rentevio.base.APPLifecycleCallback
import com.rentevio.base.AppLifecycleDelegate

import java.util.concurrent.ConcurrentHashMap

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The object holds a Context for the process lifetime; init stores the application context, not
 * the caller's.
 */
@SuppressLint("StaticFieldLeak")
object WidgetUpdateManager {

    /**
     * Shape of the JSON values kept in brickSp; only pid is read.
     */
    data class DynamicBrickSimple(
        val pid: String,
    )

    private val gson = Gson()
    /**
     * Pairs each provider class name with a layout type code, which is passed on to the bind
     * prompt as the "layout" extra.
     */
    private val widgetProviders = arrayOf(
        Widget22Provider::class.java.name to 22,
        Widget42Provider::class.java.name to 42,
        Widget44Provider::class.java.name to 44,
    )

    /**
     * Set only by init; reading any of these before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    lateinit var appWidgetManager: AppWidgetManager
    lateinit var brickSp: SharedPreferences
    lateinit var connectSp: SharedPreferences

    /**
     * Stays null if the drawable can't be loaded, in which case decorateBitmap draws the lock
     * layer without the icon.
     */
    private var lockDrawable: Drawable? = null

    private val debugEnabled = true

    /**
     * Per-widget record of the last pushed content key, or "NoBind" once a login or bind prompt is
     * shown. It is concurrent because IO coroutines and the calling thread both write it.
     */
    private val bindStates = ConcurrentHashMap<Int, String>()

    fun init(context: Context) {
        this.context = context.applicationContext
        appWidgetManager = AppWidgetManager.getInstance(context)
        connectSp = context.getSharedPreferences("_widgets_connect", Context.MODE_PRIVATE)
        brickSp = context.getSharedPreferences("_cd_widgets_dynamic_bricks", Context.MODE_PRIVATE)
        lockDrawable = AppCompatResources.getDrawable(context, R.drawable.lock)

        // Entering the background calls WidgetConfigCenter.markRefreshed; entering the foreground
        // does nothing.
        AppLifecycleDelegate.getInstance().addCallback(object : APPLifecycleCallback {
            override fun onEnterBackground() {
                WidgetConfigCenter.markRefreshed()
            }

            override fun onEnterForeground() {}
        })
    }

    private fun debugLog(msg: String?) {
        if (debugEnabled) {
            // A null message returns before logging.
            Log.d("WidgetDiffManager", msg ?: return)
        }
    }

    /**
     * Saves the binding before pushing, so a later resolveBrickPid finds this pid. The push is
     * skipped if bindStates already holds the same content key for this widget.
     */
    fun connect(widgetId: Int, item: DashboardBrickItem) {
        Log.d("WidgetDiffManager", "connect: $widgetId")
        val editor = connectSp.edit()
        editor.putString(widgetId.toString(), item.pid)
        editor.apply()
        sendToRemote(widgetId, item)
    }

    /**
     * Ids are paired by index, so old [5, 6] with new [9, 10] moves the pid under "5" to "9".
     * Null, empty or unequal-length arrays leave the store unchanged. A missing old pid is written
     * as null, which SharedPreferences treats as a removal.
     */
    fun migrateWidgetIds(oldIds: IntArray?, newIds: IntArray?) {
        if (oldIds == null || newIds == null || oldIds.size != newIds.size || oldIds.isEmpty()) return
        val editor = connectSp.edit()
        for (i in oldIds.indices) {
            val pid = connectSp.getString(oldIds[i].toString(), null)
            editor.putString(newIds[i].toString(), pid)
            editor.remove(oldIds[i].toString())
        }
        editor.apply()
    }

    /**
     * A null array still applies an empty edit.
     */
    fun deleteWidgets(id: IntArray?) {
        debugLog("delWidgets::${id}")
        val editor = connectSp.edit()
        if (id != null) {
            for (i in id) {
                editor.remove(i.toString())
            }
        }
        editor.apply()
    }

    /**
     * Login and bind prompts share the "NoBind" marker, so a widget already on either prompt is
     * left alone until bindStates is cleared. The widget id is the PendingIntent request code,
     * which keeps each widget's intent separate.
     */
    fun showLoginPrompt() {
        getAllWidgets().forEach { (widgetId, _) ->
            if (bindStates[widgetId] == "NoBind") {
                return@forEach
            }
            bindStates[widgetId] = "NoBind"
            val views = RemoteViews(context.packageName, R.layout.remote_view_no_login)
            val intent = Intent(context, SplashActivity::class.java)
            views.setOnClickPendingIntent(
                R.id.img,
                PendingIntent.getActivity(
                    context,
                    widgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }

    /**
     * The tap opens brick selection with the widget id and layout code so the choice can be bound
     * back to this widget.
     */
    fun showBindPrompt(widgetId: Int, layoutType: Int) {
        if (bindStates[widgetId] == "NoBind") {
            return
        }
        bindStates[widgetId] = "NoBind"
        val views = RemoteViews(context.packageName, R.layout.remote_view_no_bid)
        val intent = Intent(context, WidgetSelectBricksActivity::class.java)
        intent.putExtra("widgetId", widgetId)
        intent.putExtra("layout", layoutType)
        views.setOnClickPendingIntent(
            R.id.container,
            PendingIntent.getActivity(
                context,
                widgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
        appWidgetManager.updateAppWidget(widgetId, views)
    }

    /**
     * Clearing bindStates first makes every widget redraw, even when its content key is unchanged.
     */
    fun validateWidgets() {

        bindStates.clear()


        if (getAllWidgets().isEmpty()) {
            debugLog("update:: allWidget empty!")
            return
        }
        // When logged out, every widget gets the login prompt and no brick is fetched.
        if (!UserCenter.isLoggedIn) {
            showLoginPrompt()
            return
        }

        getAllWidgets().forEach { (widgetId, layoutType) ->
            val brickPid = resolveBrickPid(widgetId)
            if (brickPid.isEmpty()) {
                showBindPrompt(widgetId, layoutType)
                return@forEach
            }

            // Each widget gets its own coroutine. A failed lookup is printed and leaves the widget
            // showing what it had.
            GlobalScope.launch(Dispatchers.IO) {
                val item = try {
                    getDashboardBrick(brickPid)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@launch
                }
                // No brick is found. Both stored mappings are removed, so later resolves return ""
                // and the widget stays on the bind prompt.
                if (item == null) {
                    showBindPrompt(widgetId, layoutType)
                    val editor = brickSp.edit()
                    editor.remove(widgetId.toString())
                    editor.apply()
                    val editor2 = connectSp.edit()
                    editor2.remove(widgetId.toString())
                    editor2.apply()
                    return@launch
                }

                val state = item.itemState
                // Only the cached image is loaded here. Unlike updateWidgets, no reload or handler
                // is started.
                if (state.bitmap == null) {
                    state.loadCacheImg(context)
                }
                sendToRemote(widgetId, item)
            }
        }
    }

    /**
     * Each Triple holds widget id, layout code and provider class name. A provider with no widgets
     * adds nothing.
     */
    private fun getAllWidgets(): List<Triple<Int, Int, String>> =
        buildList {
            for ((className, layoutType) in widgetProviders) {
                val component = ComponentName(context.packageName, className)
                val ids = appWidgetManager.getAppWidgetIds(component)
                addAll(ids.map { Triple(it, layoutType, className) })
            }
        }

    /**
     * The lookup order is the state cache, then cached dashboard details, then the single-item
     * API. A failed call throws, and null means no such brick.
     */
    suspend fun getDashboardBrick(pid: String): DashboardBrickItem? {
        // 1. 已缓存的砖块状态
        stateCache[pid]?.brickItem?.let { return it }
        // 2. 仪表盘本地缓存的详情
        val cached = DashboardManager.getCachedList(UserCenter.uid)
            ?.mapNotNull { DashboardManager.getDetail(it.id)?.items }
            ?.flatten()
        // Items from all cached dashboards are flattened, and the first pid match wins.
        val fromDetail = cached?.firstOrNull { it.pid == pid }
        if (fromDetail != null) return fromDetail
        // 3. 单个砖块接口
        return withContext(Dispatchers.IO) {
            AppApi.service.getItem(pid).data
        }
    }

    /**
     * Reads connectSp first. If that is empty, it falls back to the JSON in brickSp and, on a hit,
     * moves the pid into connectSp and deletes the brickSp entry. For example, brickSp "7" =
     * {"pid":"abc"} returns "abc" and leaves connectSp "7" = "abc". It returns "" when neither
     * store has a pid.
     */
    private fun resolveBrickPid(widgetId: Int): String {
        val key = widgetId.toString()
        var pid = connectSp.getString(key, null)
        if (pid.isNullOrEmpty()) {
            val json = brickSp.getString(key, null)
            if (json != null) {
                pid = gson.fromJson(json, DynamicBrickSimple::class.java)?.pid
            }
            if (!pid.isNullOrEmpty()) {
                val e = connectSp.edit()
                e.putString(key, pid)
                e.apply()
                val be = brickSp.edit()
                be.remove(key)
                be.apply()
            }
        }
        return pid ?: ""
    }

    fun refreshWidgets() {
        validateWidgets()
    }

    /**
     * Unlike validateWidgets this keeps bindStates, so widgets whose content key is unchanged are
     * not pushed again.
     */
    fun updateWidgets() {
        if (getAllWidgets().isEmpty()) {
            debugLog("update:: allWidget empty!")
            return
        }
        if (!UserCenter.isLoggedIn) {
            showLoginPrompt()
            return
        }

        getAllWidgets().forEach { (widgetId, layoutType) ->
            val brickPid = resolveBrickPid(widgetId)
            if (brickPid.isEmpty()) {
                showBindPrompt(widgetId, layoutType)
                return@forEach
            }
            GlobalScope.launch(Dispatchers.IO) {
                // 从缓存/服务器获取砖块实例
                val item = try {
                    getDashboardBrick(brickPid)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@launch
                }
                if (item == null) {
                    showBindPrompt(widgetId, layoutType)
                    val editor = brickSp.edit()
                    editor.remove(widgetId.toString())
                    editor.apply()
                    val editor2 = connectSp.edit()
                    editor2.remove(widgetId.toString())
                    editor2.apply()
                    return@launch
                }
                val state = item.itemState
                // The callback is registered under the widget id before any load starts, so the
                // state can push this item when it calls its handlers.
                state.addHandler(widgetId) {
                    sendToRemote(widgetId, item)
                }
                // While a load is running, the current state is pushed, possibly with no image
                // yet, and the registered handler is relied on for the result.
                if (state.isLoading) {
                    sendToRemote(widgetId, item)
                    return@launch
                }


                // Reload when there is no bitmap or the render is stale. Values are in
                // milliseconds, as they are compared with currentTimeMillis. With an interval of
                // 1,800,000, no optional timestamp and lastRenderTime = now − 2,000,000, the sum
                // is now − 200,000, below now, so doLoad runs.
                if (state.bitmap == null || (state.lastRenderTime + max(
                        WidgetConfigCenter.getInterval(),
                        item.getOptionalTimestamp() ?: 0L
                    )) < System.currentTimeMillis()) {
                    state.doLoad(context)
                } else {
                    sendToRemote(widgetId, item)
                }
            }
        }
    }

    /**
     * The content key joins pid, brick url and lastRenderTime, so a new render or a different
     * brick always yields a new key.
     */
    private fun sendToRemote(widgetId: Int, item: DashboardBrickItem) {
        // 同一 widget 已推送过相同内容时跳过
        val key = "${item.pid}_${item.brickInfo.url}_${item.itemState.lastRenderTime}"
        if (bindStates[widgetId] == key) return
        Log.d("WidgetDiffManager", "sendToRemote:${widgetId}  $key ")
        val state = item.itemState
        try {
            // With no bitmap the base layout is still pushed, carrying only the click intent.
            val processed = state.bitmap?.let { decorateBitmap(item, it) }?.let { limitBitmapSize(it) }
            val views = RemoteViews(context.packageName, R.layout.remote_view_base)
            if (processed != null) {
                views.setImageViewBitmap(R.id.img, processed)
            }

            // Unpaid bricks for non-VIP users open the VIP store URI. Otherwise the fallback URL
            // is used when present, and if it is absent the splash screen opens with no data.
            val payment = item.brickInfo.price > 0 && !UserCenter.isVip
            val intent = Intent(context, SplashActivity::class.java)
            if (payment) {
                intent.setData(Uri.parse("coreData:///core/vipStore"))
            } else {
                val fallback = item.buildFallbackUrl()
                if (!fallback.isNullOrEmpty()) {
                    intent.setData(Uri.parse(fallback))
                }
            }
            views.setOnClickPendingIntent(
                R.id.img,
                PendingIntent.getActivity(
                    context,
                    widgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            appWidgetManager.updateAppWidget(widgetId, views)
            // The key is stored only after the update succeeds. On failure it is removed so the
            // next call retries, and the error is tracked with its message cut to 200 characters.
            bindStates[widgetId] = key
        } catch (e: Throwable) {
            bindStates.remove(widgetId)
            Log.w("WidgetDiffManager", "sendToRemote 失败 id=$widgetId", e)
            CollectAgent.track(
                "error",
                mapOf(
                    "domain" to "widget_send",
                    "code" to e.javaClass.simpleName,
                    "message" to (e.message ?: "").take(200),
                ),
            )
        }
    }

    /**
     * 给砖块 bitmap 加一层外阴影 + 圆角裁剪，未付费且非会员时再叠加锁层。
     */
    @Synchronized
    private fun decorateBitmap(item: DashboardBrickItem, src: Bitmap): Bitmap {
        // The output is larger than the source by margin on each axis to make room for a shadow
        // offset right and down. A 300×300 source with a 3 px margin gives 303×303.
        val margin = 1.dpToPx()  // 留给阴影的空间
        val out = Bitmap.createBitmap(src.width + margin, src.height + margin, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)

        val w = out.width
        val h = out.height
        val radius = widgetCornerRadius

        // 1. 外阴影
        paint.color = 0x00000000
        // The fill is transparent, so only this shadow of the rounded rect shows.
        paint.setShadowLayer(
            margin.toFloat(),
            margin.toFloat(), margin.toFloat(),
            Color.argb(85, 0xEE, 0xEE, 0xEE),
        )
        canvas.drawRoundRect(
            0f, 0f,
            (w - margin).toFloat(), (h - margin).toFloat(),
            radius, radius,
            paint,
        )
        // Clearing the shadow and resetting alpha here stops the shared paint from carrying them
        // into the bitmap and lock draws.
        paint.alpha = 0xFF
        paint.clearShadowLayer()
        paint.color = Color.BLACK

        // 2. 圆角裁剪后绘制原图
        val srcRect = Rect(0, 0, src.width, src.height)
        // The save/restore keeps the rounded clip limited to the source bitmap, so the shadow and
        // lock layer are drawn unclipped.
        val layerSave = canvas.save()
        clipPath.reset()
        // The clip covers only the source size at the origin, leaving the margin strip for the
        // shadow.
        clipRect.set(0f, 0f, src.width.toFloat(), src.height.toFloat())
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW)
        canvas.clipPath(clipPath)
        canvas.drawBitmap(src, srcRect, srcRect, paint)
        canvas.restoreToCount(layerSave)

        // 3. 未付费锁层
        if (item.brickInfo.price > 0 && !UserCenter.isVip) {
            paint.color = Color.argb(0xFF, 0x19, 0x19, 0x19)
            paint.setShadowLayer(2f, 0f, -2f, -0x777778)
            canvas.drawRoundRect(
                0f, h / 2f,
                (w - margin).toFloat(), (h - margin).toFloat(),
                radius, radius,
                paint,
            )
            paint.clearShadowLayer()

            // The lock fits a box of (w − padding) by (h/2 − padding), using integer division. For
            // h = w = 303, padding is 60 and the box is 243×91. A 48×48 icon gets ratio min(5.06,
            // 1.90), about 91 px square, placed 10.dpToPx() from the right edge and 10.dpToPx()
            // below the middle.
            lockDrawable?.let { lock ->
                val padding = h / 10 * 2
                val top = h / 2
                val rectWidth = w - padding
                val rectHeight = top - padding
                val lW = lock.intrinsicWidth
                val lH = lock.intrinsicHeight
                val ratio = min(rectWidth / lW.toFloat(), rectHeight / lH.toFloat())
                val scaledW = (lW * ratio).toInt()
                val scaledH = (lH * ratio).toInt()
                val right = w - scaledW - 10.dpToPx()
                val left = right
                val topRect = top + 10.dpToPx()
                val bottomRect = top + 10.dpToPx() + scaledH
                lock.setBounds(left, topRect, right + scaledW, bottomRect)
                lock.draw(canvas)
            }

            // The text x works out to centerOffset − textWidth/2, which is 14.dpToPx()·2 from the
            // left edge. The chip runs from 2.dpToPx()·10 to textWidth + 10.dpToPx()·2 +
            // 8.dpToPx()·2, with a corner radius of half of fontHeight + 2.dpToPx()·4.
            paint.style = Paint.Style.FILL
            paint.textSize = 10.dpToPx().toFloat() * 2
            val textWidth = paint.measureText("会员专享")
            val fontHeight = paint.descent() - paint.ascent()
            val textBaseline = fontHeight / 2 - paint.descent()
            val centerOffset = textWidth / 2 + 14.dpToPx() * 2
            val textY = textBaseline + ((h - fontHeight / 2) - 12.dpToPx() * 2)
            paint.color = Color.argb(0xFF, 0xA8, 0x7E, 0x61)
            // Alpha is set after the color, so it replaces the color's own alpha and makes the
            // chip semi-transparent; the text does the same below.
            paint.alpha = 0x88
            val chipRight = textWidth + 10.dpToPx() * 2
            val chipTop = h - fontHeight - 14.dpToPx() * 2
            val chipBottom = h - 2.dpToPx().toFloat() * 10
            canvas.drawRoundRect(
                2.dpToPx().toFloat() * 10,
                chipTop,
                chipRight + 8.dpToPx() * 2,
                chipBottom,
                (fontHeight + 2.dpToPx() * 4) / 2,
                (fontHeight + 2.dpToPx() * 4) / 2,
                paint,
            )
            paint.color = android.graphics.Color.WHITE
            paint.alpha = 0x88
            canvas.drawText(
                "会员专享",
                centerOffset - textWidth / 2,
                textY,
                paint,
            )
        }

        return out
    }

    /**
     * 按 Android 版本取 widget 圆角：
     *   API31+ 读系统 `system_app_widget_background_radius`
     *   其余版本使用 OriginBrickManager.getSpacing()
     */
    private val widgetCornerRadius: Float
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // This is read again on every access, so each decorateBitmap call picks up the current
            // value.
            context.resources.getDimensionPixelSize(
                android.R.dimen.system_app_widget_background_radius
            ).toFloat()
        } else {
            OriginBrickManager.getSpacing().toFloat()
        }

    // decorateBitmap 复用的绘制对象
    private val paint = Paint()
    /**
     * Reset before each use, because addRoundRect appends to whatever the path already holds.
     */
    private val clipPath = Path()
    private val clipRect = RectF()

    /**
     * bitmap 占用字节数超过屏幕宽×高×4×1.2 时，按平方根比例等比缩小到该预算以内。
     */
    private fun limitBitmapSize(bitmap: Bitmap): Bitmap {
        val metrics = context.resources.displayMetrics
        // Bytes scale with both sides, so the sides shrink by the square root. On a 1080×2400
        // screen the budget is 12,441,600 bytes. A 2000×2000 bitmap using 16,000,000 bytes gets
        // ratio √0.7776 ≈ 0.882 and becomes 1763×1763, and coerceAtLeast(1) keeps both sides above
        // zero.
        val maxPixelBudget = (metrics.widthPixels.toLong() * metrics.heightPixels * 4 * 1.2).toLong()
        val currentBytes = bitmap.allocationByteCount.toLong()
        if (currentBytes <= maxPixelBudget) return bitmap
        val ratio = Math.sqrt(maxPixelBudget.toDouble() / currentBytes)
        return Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * ratio).toInt().coerceAtLeast(1),
            (bitmap.height * ratio).toInt().coerceAtLeast(1),
            true,
        )
    }
}
