/*
 * Follows app foreground and background transitions across activities and keeps the session id
 * that CollectAgent stamps on events. attach sets the first id and registers lifecycle callbacks.
 * The first started activity reports foreground and the last stopped one reports background. A
 * return after more than 30 s in the background starts a new id.
 */
package com.rentevio.app.collect

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.rentevio.MApp

object CollectSession {

    private var foregroundAt: Long = 0
    private var backgroundAt: Long = 0

    @Volatile
    var sessionId: String = ""
        private set

    fun attach(app: Application) {
        sessionId = generateSessionId()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private val started = java.util.HashSet<String>()
            private var foregroundCount = 0

            override fun onActivityStarted(activity: Activity) {
                if (started.isEmpty() && foregroundCount == 0) {
                    foregroundCount = 1
                    onForeground()
                }
                started.add(activity.toString())
            }

            override fun onActivityStopped(activity: Activity) {
                started.remove(activity.toString())
                // A stop caused by a configuration change, such as rotation, leaves
                // foregroundCount at 1, so the restart that follows emits no foreground event.
                if (started.isEmpty() && foregroundCount == 1 && !activity.isChangingConfigurations) {
                    foregroundCount = 0
                    onBackground()
                }
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun generateSessionId(): String {
        return MApp.context.getOrCreateDeviceId() + "_" + System.currentTimeMillis()
    }

    private fun onForeground() {
        val now = System.currentTimeMillis()
        // A backgroundAt of 0 means the app was never backgrounded. Being away 20 s keeps the id,
        // while being away 45 s makes a new one.
        if (backgroundAt > 0 && now - backgroundAt > 30_000) {
            sessionId = generateSessionId()
        }
        foregroundAt = now
        CollectAgent.track("app_foreground", emptyMap())
    }

    private fun onBackground() {
        val now = System.currentTimeMillis()
        // Counts whole seconds in the foreground: 95400 ms gives 95.
        val duration = if (foregroundAt > 0) (now - foregroundAt) / 1000 else 0L
        backgroundAt = now
        CollectAgent.track("app_background", mapOf("duration" to duration))
        // Both calls queue on the agent's single thread, so the background event is stored before
        // this flush runs.
        CollectAgent.flushIfInitialized()
    }
}
