/*
 * Debug-only switches and URL overrides, where each property reads or writes its own key in a
 * private preferences file on every access and nothing is cached in memory.
 */
package com.rentevio.app

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.rentevio.MApp

/**
 * Debug 专用设置存储，使用独立的 SharedPreferences 文件 "__debug_config"。
 */
object DebugSettings {

    /**
     * This is a getter rather than a stored value, so the file is looked up through the app
     * context on each access.
     */
    private val prefs: SharedPreferences
        get() = MApp.context.getSharedPreferences("__debug_config", Context.MODE_PRIVATE)

    // 隐藏调试开关
    var isDevUnlocked: Boolean
        get() = prefs.getBoolean("dev_unlocked", false)
        set(value) = prefs.edit { putBoolean("dev_unlocked", value) }

    // 启用 vConsole 调试台
    var isVconsoleEnabled: Boolean
        get() = prefs.getBoolean("vconsole", false)
        set(value) = prefs.edit { putBoolean("vconsole", value) }

    // 是否显示页面渲染时间
    var isShowRenderTime: Boolean
        get() = prefs.getBoolean("show_render_time", false)
        set(value) = prefs.edit { putBoolean("show_render_time", value) }

    // Debug 接口域名覆盖
    var baseUrlOverride: String?
        get() = prefs.getString("base_url_override", null)?.takeIf { it.isNotBlank() }
        set(value) = prefs.edit { putString("base_url_override", value) }

    // Debug Web 域名覆盖
    var webBaseUrlOverride: String?
        get() = prefs.getString("web_base_url_override", null)?.takeIf { it.isNotBlank() }
        set(value) = prefs.edit { putString("web_base_url_override", value) }
}
