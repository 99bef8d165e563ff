package com.report

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object EventReport {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var pendingEvents = ArrayList<Event>()
    private var uploading = false
    /**
     * Set in init; loadFromCache reads it, so neither may run before init.
     */
    private lateinit var sp: SharedPreferences

    fun init(context: Application) {
        sp = context.getSharedPreferences("___m_e_r", Context.MODE_PRIVATE)
        context.registerActivityLifecycleCallbacks(object: Application.ActivityLifecycleCallbacks {
            private var foregroundFlag = 0
            private val activities = HashSet<String>()
            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStarted(activity: Activity) {
                // Reports foreground only on the step from no started activities to one; the flag
                // stops a repeated transition from reporting twice.
                if (activities.isEmpty() && foregroundFlag == 0) {
                    foregroundFlag = 1
                    // Cached events are restored before the foreground event is reported.
                    loadFromCache()
                    reportEvent("foreground")
                }
                activities.add("$activity")
            }

            override fun onActivityDestroyed(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityStopped(activity: Activity) {
                activities.remove("$activity")
                // The last started activity has stopped, so the app counts as backgrounded.
                if (activities.isEmpty() && foregroundFlag == 1) {
                    foregroundFlag = 0
                    handleBackground(true)
                    reportEvent("background")
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityResumed(activity: Activity) {

            }

        })
        // Each init call registers another lifecycle callback and reports launch again.
        reportEvent("launch")
    }

    private fun loadFromCache() {
        val s = sp.getString("__cache", "") ?: ""
        if (s.isNotEmpty()) {
            val eventToken = object : TypeToken<List<Event>>(){}.type
            val list = Gson().fromJson<List<Event>>(s, eventToken)
            if (list.isNotEmpty()) {
                pendingEvents.addAll(list)
            }
        }
        // The cache is removed even when empty, so stored events are restored at most once.
        sp.edit().remove("__cache").apply()
    }

    private fun handleBackground(background: Boolean) {
    }

    fun reportEvent(event: String, p1: String = "", p2: String = "", p3: String = "", p4: String = "") {
    }
}
