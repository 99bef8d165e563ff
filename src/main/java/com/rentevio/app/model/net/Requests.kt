package com.rentevio.app.model.net

import com.rentevio.app.collect.CollectNetMonitor
import com.rentevio.app.model.net.interceptor.HeaderInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The app's one OkHttp client: common headers (and the 401 refresh), the debug net log and the
 * collect timing monitor.
 */
object Requests {
    private val sharedClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(NetLogInterceptor())
            .addInterceptor(CollectNetMonitor())
            .build()
    }

    @JvmStatic
    fun getClient(): OkHttpClient = sharedClient
}
