/*
 * Sets up the process in two stages. onCreate opens the "__common_config" preferences, publishes
 * itself as the companion context, adds two interceptors to CoreClient and initializes the brick,
 * widget, bundle and user managers. Only when "accept_agreement" is stored as true does it go on
 * into afterInit. afterInit starts reporting, collection and ads, reads the channel, builds a
 * session id and launches background user, widget and v3 sync work.
 */
package com.rentevio

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.edit
import com.base.framework.util.DeviceUtil
import com.base.framework.wx.WxManager
import com.gardelin.datasource.net.CoreClient
import com.report.EventReport
import com.rentevio.app.UserCenter
import com.rentevio.app.ad.AdHelper
import com.rentevio.app.WidgetManager
import com.rentevio.app.brick.OriginBrickManager
import com.rentevio.app.collect.CollectAgent
import com.rentevio.app.collect.CollectNetMonitor
import com.rentevio.app.expend.ContextHolder
import com.rentevio.app.model.net.NetLogInterceptor
import com.rentevio.app.page.debug.DebugAccess
import com.rentevio.app.v3.V3BundleStore
import com.rentevio.app.v3.V3SyncManager
import com.rentevio.app.widget.WidgetConfigCenter
import com.rentevio.app.widget.WidgetUpdateManager
import com.rentevio.base.AppLifecycleDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MApp : Application() {

    var prefs: SharedPreferences? = null
    var sessionId = ""
    var channel = ""

    override fun onCreate() {
        super.onCreate()
        prefs = getSharedPreferences("__common_config", Context.MODE_PRIVATE)
        ContextHolder.init(this)
        // The lateinit companion field is set here; reading MApp.context before onCreate runs
        // throws.
        context = this
        DebugAccess.restoreDebugState()
        val core = CoreClient
        core.addInterceptor(NetLogInterceptor())
        core.addInterceptor(CollectNetMonitor())
        OriginBrickManager.init(this)
        // The legacy brick and widget managers keep lateinit state that their pages read.
        BrickManager.init(this)
        WidgetManager.init(this)
        V3BundleStore.init(this)
        UserCenter.init(this)
        // 初始化 Widget 更新管理器
        WidgetUpdateManager.init(this)
        // Without the accepted agreement, afterInit is skipped here, and this class does not call
        // it anywhere else.
        if (prefs!!.getBoolean("accept_agreement", false)) {
            afterInit()
        }
    }
    fun afterInit() {
        // For example, device id d1 and a clock of 5000 give the session id d1_5000.
        sessionId = "${getOrCreateDeviceId()}_${System.currentTimeMillis()}"
        AppLifecycleDelegate.getInstance().registerLifecycleCallbacks(this)
        WxManager.init(this)
        // EventReport.upload returns early until this init sets its preferences, so events
        // reported earlier stay queued rather than sent.
        EventReport.init(this)
        CollectAgent.initialize(this)
        AdHelper.initAd()
        channel = readChannelFromManifest()
        Log.d("afterInit", "afterInit: channel=$channel")

        GlobalScope.launch(Dispatchers.IO) {
            // These run in sequence: the widget reschedule starts only after the user info update
            // returns.
            UserCenter.updateUserInfo()
            WidgetConfigCenter.reschedule()
        }

        // 后台同步 v3 数据
        GlobalScope.launch(Dispatchers.Default) {
            val syncedCount = V3SyncManager.syncIfNeeded()
            // A count of zero or less leaves the widgets unmarked.
            if (syncedCount > 0) {
                // 有数据同步时标记刷新 Widget
                WidgetConfigCenter.markRefreshed()
            }
        }
    }
    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
    }

    /**
     * A missing or empty stored id is replaced by DeviceUtil's id and written back, so later calls
     * reuse it.
     */
    fun getOrCreateDeviceId(): String {
        var deviceId = prefs?.getString("_rubick_did", null)
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = DeviceUtil.getDeviceId(this)
            prefs?.edit {
                putString("_rubick_did", deviceId)
            }
        }
        return deviceId!!
    }


    /**
     * Reads the CHANNEL meta-data entry; an absent entry or a NameNotFoundException yields the
     * empty string.
     */
    private fun readChannelFromManifest(): String {
        try {
            val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            return applicationInfo.metaData.getString("CHANNEL") ?: ""
        } catch (e: PackageManager.NameNotFoundException) {

        }
        return ""
    }

    companion object {
        lateinit var context: MApp
    }
}
