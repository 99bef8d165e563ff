/*
 * Adds a fixed set of client, device, session and user headers to every outgoing request, and adds
 * the newest token unless the request already carries a refresh token. When a request without a
 * refresh token gets a 401 while the user is logged in, it fetches the newest token again. If that
 * token differs from the one just sent, it retries straight away; otherwise it lets UserCenter
 * handle the 401 first and retries only if the user is still logged in. When no retry happens, the
 * original 401 response is returned. Each token lookup blocks the calling OkHttp thread through
 * runBlocking.
 */
package com.rentevio.app.model.net.interceptor

import com.rentevio.MApp
import com.rentevio.app.UserCenter
import com.rentevio.app.util.DeviceUtils
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    companion object {
        private const val TAG = "HeaderInterceptor"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // Reads the outer `request`, which by now has the added headers, and uses header() rather
        // than addHeader() so the old x-token is replaced instead of sent twice.
        fun retry(): Response {
            return chain.proceed(request.newBuilder().apply {
                header("x-token", getTokenAsync())
            }.build())
        }

        request = request.newBuilder().apply {
            addHeader("x-plat", "10")
            addHeader("x-chl", MApp.context.channel)
            addHeader("x-ReactVer", "11000")
            addHeader("x-ver", DeviceUtils.getVersionName())
            addHeader("x-sysVer", DeviceUtils.getSystemVersion())
            addHeader("x-model", DeviceUtils.getDeviceBrand() + "|" + DeviceUtils.getDeviceModel())
            addHeader("x-sid", MApp.context.sessionId)
            addHeader("x-uid", UserCenter.uid)
            // A request that carries x-refresh-token goes out without x-token and also skips the
            // 401 retry below.
            if (request.headers["x-refresh-token"].isNullOrEmpty()) {
                addHeader("x-token", getTokenAsync())
            }
        }.build()
        var response = chain.proceed(request)
        if (response.code == 401 && UserCenter.isLoggedIn) {
            val xRefreshToken = request.headers["x-refresh-token"]
            if (xRefreshToken.isNullOrEmpty()) {
                val xToken = getTokenAsync()
                if (UserCenter.isLoggedIn && xToken.isNotEmpty()) {
                    val temp = response
                    // A newer token is already available: retry directly; otherwise let UserCenter handle the 401 first
                    val retried = if (xToken != request.headers["x-token"]) {
                        // The first response is closed before proceeding again, so its connection
                        // is released before the retry goes out.
                        temp.close()
                        retry()
                    } else {
                        runBlocking {
                            UserCenter.handleUnauthorized()
                            if (UserCenter.isLoggedIn) {
                                temp.close()
                                retry()
                            } else {
                                null
                            }
                        }
                    }
                    // Null means handleUnauthorized left the user logged out, so the caller
                    // receives the original 401.
                    if (retried != null) {
                        response = retried
                    }

                }

            }
        }
        return response
    }

    private fun getTokenAsync() = runBlocking {
        UserCenter.getNewestToken()
    }
}
