/*
 * Decides whether the app runs in review mode: a background refresh fetches a comma-separated
 * remote list and matches it against this build's channel-plus-version string, storing the result
 * in a volatile flag that isReviewMode can read from any thread.
 */
package com.rentevio.app

import com.rentevio.MApp
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.util.DeviceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 审核模式。
 *
 * 判定逻辑：远程配置 key "inReviewChannelVersion" 的 data 字符串（逗号分隔）；
 * 本地 key 为「渠道 MApp.context.channel + 版本号 versionName」，命中列表即开启。
 * 取不到数据时保持原有状态。
 */
object AuditMode {

    @Volatile
    private var reviewEnabled = false

    // 固定 uid "13434" 也视为审核模式
    fun isReviewMode(): Boolean {
        // A fixed uid also counts, so this can be true even when the remote list did not match.
        return reviewEnabled || UserCenter.uid == "13434"
    }

    /**
     * 异步刷新审核模式标记（拉远程配置 inReviewChannelVersion）。
     * [callback] 携带刷新完成后的最新审核态。
     */
    fun refresh(callback: ((Boolean) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val resp = AppApi.service.config("inReviewChannelVersion")
                val data = resp.data
                if (data is String) {
                    val local =MApp.context.channel + DeviceUtils.getVersionName()
                    // Entries are trimmed before comparing, so the list "x1.0, y2.0" matches the
                    // local value "y2.0".
                    val hit = data.split(",").any { it.trim() == local }
                    reviewEnabled = hit
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // 保证至少回调一次
            callback?.invoke(isReviewMode())
        }
    }
}
