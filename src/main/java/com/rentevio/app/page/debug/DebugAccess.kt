package com.rentevio.app.page.debug

import android.app.Activity
import android.os.SystemClock
import com.rentevio.AppContext
import com.rentevio.app.DebugSettings
import com.rentevio.app.Router
import com.rentevio.app.util.showStyledToast

/**
 * Hidden debug entry: 7 quick taps (each within 800 ms of the last) unlock it for good
 * (DebugSettings.isDevUnlocked); once unlocked, the taps open the debug centre.
 */
object DebugAccess {
    private const val TAPS = 7
    private const val TAP_GAP_MS = 800L

    private var taps = 0
    private var lastTapAt = 0L

    /** Called from MApp.onCreate: an unlocked device keeps its net log switched on. */
    fun restoreDebugState() {
        AppContext.enabled = DebugSettings.isDevUnlocked
    }

    fun isDebugEnabled(): Boolean = DebugSettings.isDevUnlocked

    fun handleTap(activity: Activity) {
        val now = SystemClock.uptimeMillis()
        taps = if (now - lastTapAt <= TAP_GAP_MS) taps + 1 else 1
        lastTapAt = now
        if (taps < TAPS) return
        taps = 0
        if (!isDebugEnabled()) {
            DebugSettings.isDevUnlocked = true
            AppContext.enabled = true
            showStyledToast(activity, "调试模式已开启")
        }
        Router.navigate(activity, "/core/debug")
    }
}
