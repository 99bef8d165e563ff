/*
 * open parses the trimmed link and picks an intent by scheme: web links go to WebActivity, app
 * links go through pageIntent against the pages table, and anything else is sent as ACTION_VIEW.
 * An unknown page is logged and dropped. A non-Activity context gets FLAG_ACTIVITY_NEW_TASK, and a
 * start failure is logged instead of thrown. navigate, openUrl, url, route and handleUri all
 * delegate to open.
 */
package com.rentevio.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.rentevio.app.page.FeedBackActivity
import com.rentevio.app.page.JihuomaActivity
import com.rentevio.app.page.MoreBricksActivity
import com.rentevio.app.page.SettingActivity
import com.rentevio.app.page.VipStoreActivity
import com.rentevio.app.page.WantActivity
import com.rentevio.app.page.debug.DebugCenterActivity
import com.rentevio.app.page.topic.TopicDetailActivity
import com.rentevio.app.web.WebActivity

/**
 * Opens an app link: `coreData:///core/<page>?k=v` or the bare path `/core/<page>?k=v` starts the
 * page with each query parameter as an extra (the Long ones as Long); http(s) opens WebActivity
 * (extra `url`); any other scheme goes to the system.
 */
object Router {
    private const val TAG = "Router"
    private const val SCHEME = "coreData"

    private val pages: Map<String, Class<out Activity>> = mapOf(
        "vipStore" to VipStoreActivity::class.java,
        "setting" to SettingActivity::class.java,
        "jihuoma" to JihuomaActivity::class.java,
        "want" to WantActivity::class.java,
        "feedback" to FeedBackActivity::class.java,
        "debug" to DebugCenterActivity::class.java,
        "topicDetail" to TopicDetailActivity::class.java,
        "moreBricks" to MoreBricksActivity::class.java,
    )

    /** Extras the target pages read with getLongExtra. */
    private val longExtras = setOf("bid")

    fun open(context: Context?, url: String?) {
        if (context == null || url.isNullOrBlank()) return
        val uri = Uri.parse(url.trim())
        val scheme = uri.scheme
        val intent = when {
            scheme.equals("http", true) || scheme.equals("https", true) ->
                Intent(context, WebActivity::class.java).putExtra("url", url.trim())
            scheme == null || scheme.equals(SCHEME, true) -> pageIntent(context, uri)
            else -> Intent(Intent.ACTION_VIEW, uri)
        }
        if (intent == null) {
            Log.w(TAG, "no page for $url")
            return
        }
        // Starting an activity from a context that is not an Activity needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.w(TAG, "cannot open $url", e)
        }
    }

    fun navigate(context: Context?, url: String?) = open(context, url)

    fun openUrl(context: Context?, url: String?) = open(context, url)

    fun url(context: Context?, url: String?) = open(context, url)

    fun route(activity: Activity, uri: Uri) = open(activity, uri.toString())

    fun handleUri(activity: Activity, uri: Uri) = open(activity, uri.toString())

    private fun pageIntent(context: Context, uri: Uri): Intent? {
        val segments = uri.pathSegments
        // Only a path of exactly /core/<page> matches; /core/setting/x or /other/setting give
        // null.
        if (segments.size != 2 || segments[0] != "core") return null
        val page = pages[segments[1]] ?: return null
        val intent = Intent(context, page)
        for (key in uri.queryParameterNames) {
            val value = uri.getQueryParameter(key) ?: continue
            // bid=12 becomes Long 12, but bid=abc stays a String, and getLongExtra then returns
            // its default.
            val number = if (key in longExtras) value.toLongOrNull() else null
            if (number != null) intent.putExtra(key, number) else intent.putExtra(key, value)
        }
        return intent
    }
}
