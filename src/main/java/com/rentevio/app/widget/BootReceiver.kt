/*
 * Re-arms the widget refresh jobs after a normal, locked or quick boot. It only does so once the
 * user has accepted the agreement flag stored in shared preferences. The enqueueing itself is
 * handed to WidgetConfigCenter.ensureScheduled, and any failure there is logged rather than
 * thrown.
 */
package com.rentevio.app.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * 开机 / 锁定开机 / 快速启动广播接收器。
 *
 * 设备重启后重新拉起桌面组件的看门狗与刷新调度。
 *
 * 用户尚未同意隐私协议前，不会启动 WorkManager 调度。
 */
class BootReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "WidgetBootReceiver"
        private const val PREFS_NAME = "__common_config"
        private const val KEY_ACCEPT = "accept_agreement"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent, or an intent with no action, ends the call without doing any work.
        val action = intent?.action ?: return
        when (action) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_LOCKED_BOOT_COMPLETED,
            "android.intent.action.QUICKBOOT_POWERON" -> {
                // 未同意隐私协议前不启动后台调度
                val accepted = context.applicationContext
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getBoolean(KEY_ACCEPT, false)
                // The flag defaults to false, so a missing preference counts as not accepted and
                // nothing is scheduled.
                if (!accepted) {
                    Log.d(TAG, "boot: privacy not agreed yet, skip scheduling")
                    return
                }

                // runCatching keeps an exception from ensureScheduled inside the receiver, so the
                // broadcast ends with only a log entry.
                runCatching {
                    WidgetConfigCenter.ensureScheduled()
                }.onSuccess {
                    Log.d(TAG, "boot: widget refresh re-armed")
                }.onFailure { e -> Log.e(TAG, "boot: ensureScheduled failed", e) }
            }
        }
    }
}
