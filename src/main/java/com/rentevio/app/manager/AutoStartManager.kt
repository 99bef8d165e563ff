/*
 * Each candidate is tried as an explicit intent in list order, so the first installed page that
 * launches wins and later entries are not tried.
 */
package com.rentevio.app.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * 打开系统的自启动管理页：先试各厂商的自启动页，都打不开时进入本应用的详情设置页。
 */
object AutoStartManager {

    private val autoStartPages = listOf(
        ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
        ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
        ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"),
    )

    fun openAutoStartSetting(context: Context) {
        for (page in autoStartPages) {
            // NEW_TASK lets a non-Activity context, such as the application, start these pages.
            val intent = Intent().setComponent(page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(context.packageManager) != null) {
                // A page that resolves but throws on launch, for example with a SecurityException,
                // falls through to the next candidate.
                if (runCatching { context.startActivity(intent) }.isSuccess) return
            }
        }
        // This fallback is not wrapped, so an exception here reaches the caller.
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
