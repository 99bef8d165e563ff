/*
 * Keeps the signed-in user's session in one process-wide object: init loads a JSON-serialized
 * UserInfo from private preferences and starts tracking live activities, and the getters derive
 * login, VIP and token values from that cached object. Token refreshes are coalesced:
 * handleUnauthorized lets one refresh run at a time, later callers await that same job, and
 * getNewestToken waits for it before reading the token. A refresh answered with 401 logs out. init
 * must run first, since prefs stays null until then and writes are silently skipped.
 */
package com.rentevio.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.core.content.edit
import com.google.gson.Gson
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.page.LoginActivity
import com.rentevio.app.widget.WidgetUpdateManager
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@SuppressLint("StaticFieldLeak")
object UserCenter {
    private var application: Application? = null
    /**
     * Filled and emptied by the lifecycle callbacks registered in init; logout finishes every
     * activity still listed.
     */
    val activities = ArrayList<Activity>()
    private var prefs: SharedPreferences? = null

    private var userInfo: UserInfo? = null

    private val refreshMutex = Mutex()
    /**
     * Non-null only while a refresh is pending or running; the job's finally resets it to null.
     */
    private val unauthorizedJob = AtomicReference<Deferred<Unit>?>(null)

    /**
     * With no cached user vipExpAt is 0, so 0 > now is false and the user is never VIP.
     */
    val isVip get() = vipExpAt > System.currentTimeMillis()
    val uid get() = userInfo?.uid ?: "0"
    val nickName get() = userInfo?.nickName ?: "游客"
    /**
     * A cached user with an empty token still counts as logged out.
     */
    val isLoggedIn: Boolean get() {
        val info = userInfo ?: return false
        return info.token.isNotEmpty()
    }
    val vipExpAt get() = userInfo?.vipExpat ?: 0L
    val expAt get() = userInfo?.expAt ?: 0L

    val token get() = userInfo?.token ?: ""
    val refreshToken get() = userInfo?.refreshToken ?: ""
    val headImgUrl get() = userInfo?.headImgUrl ?: ""

    suspend fun getNewestToken(): String {
        // join, unlike await, does not rethrow if the refresh failed, so the caller just reads
        // whatever token is cached afterwards.
        unauthorizedJob.get()?.join() // wait if unauthorized is running
        return token
    }

    suspend fun handleUnauthorized() {
        // Lock-free fast path: if a refresh is already in flight, share its result instead of
        // queueing on the mutex.
        var currentJob = unauthorizedJob.get()
        if (currentJob != null) {
            return currentJob.await()
        }

        refreshMutex.withLock {
            // Checked again under the lock because another caller may have stored a job between
            // the first check and acquiring the mutex.
            currentJob = unauthorizedJob.get()
            if (currentJob != null) {
                return currentJob.await()
            }

            // Started lazily by await below, after it is stored, so its finally always clears it.
            val newJob = CoroutineScope(Dispatchers.IO).async(start = CoroutineStart.LAZY) {
                try {
                    performTokenRefresh()
                } catch (e: CancellationException) {
                    // 协程被取消
                    e.printStackTrace()
                } finally {
                    unauthorizedJob.set(null)
                }
            }
            unauthorizedJob.set(newJob)

            newJob.await()
        }
    }

    fun init(context: Application) {
        this.application = context
        context.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {

            }

        })
        prefs = context.getSharedPreferences("___u_cf", MODE_PRIVATE)
        val info = prefs?.getString("user_info", "") ?: ""
        Log.d("token", "init")
        // A missing or unparseable entry leaves userInfo null, so the app starts logged out.
        if (info.isNotEmpty()) {
            try {
                val newUserInfo: UserInfo = Gson().fromJson(info, UserInfo::class.java)
                userInfo = newUserInfo
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Replaces both the in-memory user and the persisted JSON, then always refreshes widgets.
     */
    fun saveUserInfo(userInfo: UserInfo, force: Boolean = false) {
        UserCenter.userInfo = userInfo
        val info = Gson().toJson(userInfo)
        prefs?.edit {
            putString("user_info", info)
        }
        WidgetUpdateManager.refreshWidgets()
    }

    fun logout() {
        // Cleared before the login screen opens so isLoggedIn is already false there.
        userInfo = null
        prefs?.edit { remove("user_info") }
        val intent = Intent(application, LoginActivity::class.java)
        intent.flags = FLAG_ACTIVITY_NEW_TASK
        application?.startActivity(intent)
        for (activity in activities) {
            activity.finish()
        }
        WidgetUpdateManager.refreshWidgets()
    }

    private suspend fun performTokenRefresh() {
        val response = withContext(Dispatchers.IO) {
            try {
                AppApi.service.refreshToken(refreshToken).execute()
            } catch (e: Exception) {
                null
            }
        } ?: return

        when {
            response.code() == 401 -> {
                // logout starts and finishes activities, so it is switched to the main thread.
                withContext(Dispatchers.Main) {
                    logout()
                }
            }

            response.isSuccessful -> {
                // Saved only when the body reports success and carries data; the current nickname
                // and avatar are kept over whatever the refresh returned.
                response.body()?.takeIf { it.isSuccess }?.data?.let { newUserInfo ->
                    newUserInfo.nickName = nickName
                    newUserInfo.headImgUrl = headImgUrl
                    saveUserInfo(newUserInfo, true)
                }
            }
        }
    }

    fun requireLogin(context: Context): Boolean {
        if (isLoggedIn)return true
        context.startActivity(Intent(context, LoginActivity::class.java))
        return false
    }

    suspend fun updateUserInfo(): Boolean {
        if (!isLoggedIn) return false
        try {
            val preIsVip = isVip
            val response = AppApi.service.userInfo()
            if (response.isSuccess) {
                response.data?.apply {
                    // Profile data replaces the whole cached user, so the current token, refresh
                    // token and expAt are copied in to keep the session.
                    this.token = UserCenter.token
                    this.refreshToken = UserCenter.refreshToken
                    this.expAt = UserCenter.expAt
                }
                // Accepted only when the returned user has a uid.
                response.data?.uid?.let {
                    userInfo = response.data
                    val info = Gson().toJson(userInfo)
                    prefs?.edit {
                        Log.d("UserCenter", "updateUserInfo")
                        putString("user_info", info)
                    }
                    // Widgets and the main screen are told only when VIP status flips, e.g. a new
                    // vipExpat moving from the past to the future.
                    if (preIsVip != isVip) {
                        MainActivity.setVipChanged(true)
                        WidgetUpdateManager.refreshWidgets()
                    }
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached on a failed response, missing data or uid, or any thrown exception.
        return false
    }
}
