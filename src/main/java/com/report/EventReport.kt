/*
 * Queues named events in memory and uploads them as JSON through AppApi in batches of up to 20.
 * Queue changes run on the main thread through mainHandler, while each request runs on an IO
 * coroutine, and the uploading flag keeps only one request in flight. init must run before
 * anything is sent: it opens the preferences, registers lifecycle callbacks and reports "launch".
 * When the last started activity stops, the queue is saved to preferences and emptied, and the
 * next first start restores it.
 */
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
import com.rentevio.app.model.net.AppApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

object EventReport {

    private const val BATCH = 20
    private const val UPLOAD_DELAY_MS = 10_000L

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Touched only on the main thread, from mainHandler posts and activity lifecycle callbacks.
     */
    private var pendingEvents = ArrayList<Event>()
    private var uploading = false
    private lateinit var sp: SharedPreferences
    /**
     * One shared Runnable, so removeCallbacks can cancel the pending delayed upload before a new
     * one is posted.
     */
    private val uploadTask = Runnable { upload() }

    fun init(context: Application) {
        sp = context.getSharedPreferences("___m_e_r", Context.MODE_PRIVATE)
        context.registerActivityLifecycleCallbacks(object: Application.ActivityLifecycleCallbacks {
            private var foregroundFlag = 0
            private val activities = HashSet<String>()
            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStarted(activity: Activity) {
                // Only the first start after a background period restores the cache and reports
                // foreground; this also fires on the first start after init.
                if (activities.isEmpty() && foregroundFlag == 0) {
                    foregroundFlag = 1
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
                if (activities.isEmpty() && foregroundFlag == 1) {
                    foregroundFlag = 0
                    // The queue is saved and cleared first, and the background event is added by a
                    // later post, so it stays in memory with a 10 s upload timer.
                    handleBackground(true)
                    reportEvent("background")
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityResumed(activity: Activity) {

            }

        })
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
        // The cache is removed whether or not it held events.
        sp.edit().remove("__cache").apply()
    }

    /**
     * Going to background parks the queue in the cache; the next foreground restores it.
     */
    private fun handleBackground(background: Boolean) {
        if (background && pendingEvents.isNotEmpty()) {
            sp.edit().putString("__cache", Gson().toJson(pendingEvents)).apply()
            pendingEvents.clear()
        }
    }

    /**
     * Queues the event on the main thread; a full batch uploads at once, otherwise 10 s after the
     * last event. Nothing is uploaded before init (the agreement).
     */
    fun reportEvent(event: String, p1: String = "", p2: String = "", p3: String = "", p4: String = "") {
        val e = Event(event, p1, p2, p3, p4, System.currentTimeMillis())
        mainHandler.post {
            pendingEvents.add(e)
            mainHandler.removeCallbacks(uploadTask)
            // For example, the 20th queued event triggers an upload at once, while a 5th event
            // only restarts the 10 s timer.
            if (pendingEvents.size >= BATCH) upload() else mainHandler.postDelayed(uploadTask, UPLOAD_DELAY_MS)
        }
    }

    fun addEvent(event: String, p1: String = "", p2: String = "", p3: String = "", p4: String = "") =
        reportEvent(event, p1, p2, p3, p4)

    fun report(event: String, p1: String = "", p2: String = "", p3: String = "", p4: String = "") =
        reportEvent(event, p1, p2, p3, p4)

    /**
     * Sends the oldest batch to api/coreData/e; a failed upload puts it back at the head of the queue,
     * and whatever is left is tried again 10 s later.
     */
    private fun upload() {
        // Until init sets sp this returns, so early events wait in the queue.
        if (uploading || pendingEvents.isEmpty() || !::sp.isInitialized) return
        val batch = ArrayList(pendingEvents.take(BATCH))
        // With 45 queued, the first 20 leave the queue and 25 remain.
        pendingEvents.subList(0, batch.size).clear()
        uploading = true
        GlobalScope.launch(Dispatchers.IO) {
            val ok = try {
                val body = Gson().toJson(batch).toRequestBody("application/json; charset=utf-8".toMediaType())
                AppApi.service.event(body).isSuccess
            } catch (e: Exception) {
                false
            }
            uploading = false
            mainHandler.post {
                // A failed batch goes back at index 0, keeping its original order ahead of newer
                // events.
                if (!ok) pendingEvents.addAll(0, batch)
                mainHandler.removeCallbacks(uploadTask)
                // After a success with 20 or more left, the next batch goes at once; otherwise any
                // remainder is retried after 10 s.
                if (ok && pendingEvents.size >= BATCH) upload()
                else if (pendingEvents.isNotEmpty()) mainHandler.postDelayed(uploadTask, UPLOAD_DELAY_MS)
            }
        }
    }
}
