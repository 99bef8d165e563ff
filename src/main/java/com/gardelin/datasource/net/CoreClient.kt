package com.gardelin.datasource.net

import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * The shared OkHttp client. Each added interceptor rebuilds it; rebuilt clients share one
 * connection pool and dispatcher, and holders of an older instance keep the interceptors it had.
 */
object CoreClient {
    @Volatile
    private var client: OkHttpClient = OkHttpClient()

    fun getClient(): OkHttpClient? = client

    @Synchronized
    fun addInterceptor(interceptor: Interceptor) {
        client = client.newBuilder().addInterceptor(interceptor).build()
    }
}
