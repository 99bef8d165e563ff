package com.rentevio.app

import android.os.Looper
import com.rentevio.app.model.net.AppApi
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/**
 * One stand-in server per test class loader: AppApi reads its base URL once, so every test that
 * reaches the network points the app here (DebugSettings) before its first request.
 */
object StandIn {
    val server: StandInServer by lazy { StandInServer.start(0, File("stubs/server/seed.json")) }

    fun pointApp(): StandInServer {
        DebugSettings.baseUrlOverride = server.baseUrl() + "bmw/"
        DebugSettings.webBaseUrlOverride = server.baseUrl()
        return server
    }

    /** Logs a WeChat user in through the server and keeps it in UserCenter, as LoginActivity does. */
    fun login(code: String = "standin-user"): UserInfo {
        val user = runBlocking { AppApi.service.loginWx(code) }.data!!
        UserCenter.saveUserInfo(user)
        return user
    }

    /** Runs the main looper until cond holds: background requests post their results back to it. */
    fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
