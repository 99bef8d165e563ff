package com.rentevio.app

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.rentevio.app.brick.container.dashboard.DashboardManager
import com.rentevio.app.brick.container.dashboard.stateCache
import com.rentevio.app.model.net.ApiClient
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.model.net.AppService
import java.io.File
import standin.server.StandInServer

/**
 * A stand-in server of its own seed for the home, widget and V3 tests: AppApi reads its base URL
 * once per sandbox (see StandIn), so its service is swapped for the test and given back after.
 */
object HomeStandIn {
    private val service = ApiClient::class.java.getDeclaredField("service").apply { isAccessible = true }
    private var shared: Any? = null
    var server: StandInServer? = null
        private set

    /** A copy of the stand-in seed, changed by edit. */
    fun seed(edit: (JsonObject) -> Unit): File = File.createTempFile("seed", ".json").apply {
        deleteOnExit()
        writeText(JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject.also(edit).toString())
    }

    /** A fresh server: the in-process caches keyed by its ids (tiles, dashboard details) start empty too. */
    fun start(seed: File = File("stubs/server/seed.json")): StandInServer {
        stateCache.clear()
        DashboardManager::class.java.getDeclaredField("detailCache").apply { isAccessible = true }
            .let { (it.get(DashboardManager) as MutableMap<*, *>).clear() }
        StandIn.pointApp()
        shared = shared ?: service.get(AppApi)
        return StandInServer.start(0, seed).also {
            server = it
            service.set(AppApi, ApiClient(it.baseUrl(), AppService::class.java).service)
        }
    }

    fun stop() {
        server?.let { runCatching { it.stop() } }
        service.set(AppApi, shared)
    }

    /** UserCenter keeps its user across the tests of one sandbox. */
    fun logout() = UserCenter::class.java.getDeclaredField("userInfo").apply { isAccessible = true }.set(UserCenter, null)
}
