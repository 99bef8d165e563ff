/*
 * Binds home-screen widgets of three sizes to bricks and keeps them refreshed. init must run
 * before anything else, since it fills the lateinit context, widget manager and preferences.
 * connect saves a widget's binding as a comma-separated record keyed by widget id, then draws it.
 * checkUpdate reads that record for each placed widget, refetches any brick whose interval has
 * passed, redraws it and rewrites the record's timestamp. Loading runs on background dispatchers,
 * while drawing and saving run on the main dispatcher.
 */
package com.rentevio.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.adtroop.gothrough.UIUtils
import com.rentevio.BrickManager
import com.rentevio.app.model.Brick
import com.rentevio.app.page.SplashActivity
import com.rentevio.app.page.WidgetSelectBricksActivity
import com.rentevio.app.widget.Widget22Provider
import com.rentevio.app.widget.Widget42Provider
import com.rentevio.app.widget.Widget44Provider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 桌面小组件管理
 * */
object WidgetManager {

    private const val TAG = "WidgetManager"

    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * activity alive.
     */
    lateinit var context: Context
    lateinit var appWidgetManager: AppWidgetManager
    lateinit var sharedPreferences: SharedPreferences
    var atom = 0f

    fun init(context: Context) {
        WidgetManager.context = context.applicationContext
        appWidgetManager = AppWidgetManager.getInstance(context)
        sharedPreferences = context.getSharedPreferences("_cd_widgets", Context.MODE_PRIVATE)

        // Width left after a 40dp margin, divided by 342 in float math; for example 1080 px at
        // density 3 gives (1080 - 120) / 342 ≈ 2.81.
        atom = (UIUtils.getScreenWidthInPx(WidgetManager.context) - UIUtils.dp2px(WidgetManager.context, 40f)) / 342f
    }

    /**
     * The saved record is brickId,interval,savedTime,addTime. checkUpdate needs all four fields in
     * this order. When the bitmap is already loaded the widget is drawn at once; otherwise it is
     * loaded off the main thread and drawn afterwards.
     */
    fun connect(
        wid: Int,
        brick: Brick
    ) {
        //保存
        sharedPreferences.edit().putString(
            wid.toString(),
            "${brick.id},${brick.interval},${System.currentTimeMillis()},${brick.addTime}"
        ).apply()

        if (brick.bitmap != null) {
            update(context, appWidgetManager, wid, brick.layout, brick)
        } else GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.Default) {
                brick.bitmap = BrickManager.loadBitmap(brick)
            }
            update(context, appWidgetManager, wid, brick.layout, brick)
        }
    }

    var lastCheckTime = 0L
    //检查是否需要更新，10秒内不重复检查，force 时强制更新
    fun checkUpdate(force: Boolean = false) {
        Log.d(TAG, "checkUpdate: lastCheckTime=$lastCheckTime")
       if (System.currentTimeMillis() - lastCheckTime < 10000 && !force) {
            return
        }
        // The timestamp is set before any loading starts, so a second call within 10 seconds
        // returns even while earlier loads are still running.
        lastCheckTime = System.currentTimeMillis()

        // The number paired with each provider is passed to update as the layout value, the same
        // slot that connect fills from brick.layout.
        val widgetClass = arrayOf(
            Widget22Provider::class.java.name to 22,
            Widget42Provider::class.java.name to 42,
            Widget44Provider::class.java.name to 44,
        )

        widgetClass.forEach { pair ->
            val ids = appWidgetManager.getAppWidgetIds(ComponentName(context.packageName, pair.first))
            ids.forEach { id ->
                Log.d(TAG, "checkUpdate: id=$id layout=${pair.second}")
                val config = sharedPreferences.getString(id.toString(), "")
                Log.d(TAG, "checkUpdate: config=$config")
                if (config.isNullOrEmpty()) {
                    //没有配置，显示初始页面
                    update(context, appWidgetManager, id, pair.second, null)
                    return@forEach
                }

                // A record with fewer than four fields is removed, and the widget goes back to the
                // brick-picking view.
                val list = config.split(",")
                if (list.size < 4) {
                    //清除配置
                    sharedPreferences.edit().remove(id.toString()).apply()
                    Log.d(TAG, "checkUpdate: update =null")
                    update(context, appWidgetManager, id, pair.second, null)
                } else {
                    val bid     = list[0].toLong()
                    val delay   = list[1].toLong()
                    val time    = list[2].toLong()
                    val addTime = list[3].toLong()
                    // Interval and saved time are in milliseconds. With time=1,000,000 and
                    // delay=3,600,000, a refresh happens only once the clock passes 4,600,000, or
                    // at once when force is set.
                    if (force || delay + time < System.currentTimeMillis()) {
                        Log.d(TAG, "checkUpdate: need update")
                        //需要更新
                        GlobalScope.launch(Dispatchers.Main) {
                            val data = withContext(Dispatchers.IO) {
                                val brick = BrickManager.getBrick(bid)
                                // The stored addTime is copied onto the fetched brick and then
                                // saved back, so it carries over from one refresh to the next.
                                brick?.addTime = addTime
                                Log.d(TAG, "checkUpdate: getBrick =${brick?.addTime}   uid=${UserCenter.uid}")
                                brick?.apply {
                                    bitmap = BrickManager.loadBitmap(this)
                                }
                            }
                            // When the brick cannot be found, nothing is drawn and the record
                            // keeps its old time, so the next check tries again.
                            if (data != null) {
                                Log.d(TAG, "checkUpdate: update =$data")
                                update(context, appWidgetManager, id, pair.second, data)
                                //保存更新时间
                                sharedPreferences.edit().putString(
                                    id.toString(),
                                    "$bid,$delay,${System.currentTimeMillis()},${data.addTime}"
                                ).apply()
                            }
                        }

                    }
                }
            }
        }
    }

    fun update(
        context: Context,
        appWidgetManager: AppWidgetManager,
        id: Int,
        layout: Int,
        brick: Brick?
    ) {
        // A null brick shows a view whose tap opens WidgetSelectBricksActivity with this widget's
        // id and layout code.
        if (brick == null) {
            RemoteViews(context.packageName, R.layout.remote_view_no_bid).let {
                val i = Intent(context, WidgetSelectBricksActivity::class.java)
                i.putExtra("widgetId", id)
                i.putExtra("layout", layout)
                // The request code is the widget id so that intents for different widgets do
                // not resolve to one PendingIntent, whose extras FLAG_UPDATE_CURRENT would
                // overwrite.
                it.setOnClickPendingIntent(
                    R.id.container,
                    PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                )
                appWidgetManager.updateAppWidget(id, it)
            }
            return
        }

        RemoteViews(context.packageName, R.layout.remote_view_base).let {
            it.setImageViewBitmap(R.id.img, brick.bitmap)

            // True when the brick has a positive price and UserCenter.isVip is false; it controls
            // both the noVip overlay and the tap target.
            val isVip = brick.price > 0 && UserCenter.isVip.not()

            //vip显示
            it.setViewVisibility(R.id.noVip, if (isVip) View.VISIBLE else View.GONE)

            // The tap target goes to the store URI first, then to the brick's injected URL, and
            // otherwise to a plain SplashActivity intent with no data.
            val i = Intent(context, SplashActivity::class.java)
            if (isVip) {
                i.data = Uri.parse("coreData:///core/vipStore")
            } else if (brick.url.isNullOrEmpty().not()) {
                i.data = Uri.parse(brick.getUrlInject())
            }
            // The request code comes from the current time's hash, so each render usually gets its
            // own PendingIntent rather than changing an earlier one.
            it.setOnClickPendingIntent(
                R.id.img,
                PendingIntent.getActivity(context, System.currentTimeMillis().hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )

            appWidgetManager.updateAppWidget(id, it)
        }
    }
}
