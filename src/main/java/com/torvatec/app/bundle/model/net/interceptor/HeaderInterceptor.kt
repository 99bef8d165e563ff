/*
 * Adds identity and device headers to each outgoing call, plus the access token or, for the
 * refreshToken endpoint, the refresh token. A 401 from the refresh endpoint logs the user out. A
 * 401 elsewhere enters a block synchronized on the companion object, so only one thread refreshes
 * at a time. The shared volatile refreshToken flag makes getTokenAsync wait while a refresh runs,
 * so new requests pick up the new token. A thread that finds the stored token already changed just
 * retries with it.
 */
package com.torvatec.app.bundle.model.net.interceptor

import android.util.Log
import com.rentevio.MApp
import com.rentevio.app.UserCenter
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.model.net.AppService
import com.rentevio.app.util.DeviceUtils
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    companion object {
        private const val TAG = "HeaderInterceptor"

        // set while a token refresh is running; other requests wait for it
        @Volatile
        var refreshToken: Boolean = false
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The last path segment decides the token kind, e.g. /user/refreshToken sends the refresh
        // token instead of the access token.
        val isTokenApi = request.url.pathSegments.last() == "refreshToken"

        val builder = request.newBuilder()

        builder.addHeader("x-uid", UserCenter.getUid())
        builder.addHeader("x-plat", "10")
        builder.addHeader("x-chl", MApp.getContext().getChannel())
        builder.addHeader("x-ReactVer", "10002")
        builder.addHeader("x-ver", DeviceUtils.getAppVersion())
        builder.addHeader("x-sysVer", DeviceUtils.systemVersion)
        builder.addHeader("x-model", "${DeviceUtils.getDeviceBrand()}|${DeviceUtils.getDeviceModel()}")
        builder.addHeader("x-sid", MApp.getContext().getSessionId())

        if (isTokenApi) {
            builder.addHeader("x-refresh-token", UserCenter.getRefreshToken())
        } else {
            // May block here while another thread is refreshing.
            builder.addHeader("x-token", getTokenAsync())
        }
        val acRequest = builder.build()
        val acResponse = chain.proceed(acRequest)
        if (acResponse.code == 401) {
            Log.d(TAG, "intercept: acResponse.code=401")
            if (isTokenApi) {
                Log.d(TAG, "intercept: logout")
                UserCenter.logout()
            } else {
                Log.d(TAG, "intercept: do Refresh token")
                synchronized(HeaderInterceptor) {
                try {
                    // Because this check runs inside the lock, only the first waiting thread
                    // performs the refresh; the later ones retry at this point.
                    if (acRequest.header("x-token") != UserCenter.getToken()) {
                        // another request already stored a newer token while this one waited
                        acResponse.close()
                        return chain.proceed(acRequest.newBuilder().header("x-token", UserCenter.getToken()).build())
                    }
                    val api = (AppApi.getService() as AppService).refreshToken()
                    // The flag is set before execute so concurrent getTokenAsync callers wait
                    // instead of sending the expired token.
                    refreshToken = true
                    val resp = api.execute()
                    if (resp.isSuccessful &&
                        resp.body()?.isSuccess == true &&
                        resp.body()?.data != null
                    ) {
                        val userInfo = resp.body()?.data
                        if (userInfo != null) {
                            Log.d(TAG, "intercept: do Refresh success")
                            // keep old name and avatar
                            userInfo.nickName = UserCenter.getNick()
                            userInfo.headImgUrl = UserCenter.getHeadImgUrl()
                            UserCenter.login(userInfo)
                            // Cleared only after login has stored the new token, so waiters read
                            // the fresh value.
                            refreshToken = false
                            // addHeader appends to the headers acRequest already carries, whereas
                            // header() for x-token replaces the old value.
                            val builder = acRequest.newBuilder()

                            builder.addHeader("x-uid", "${UserCenter.getUid()}")
                            builder.addHeader("x-plat", "10")
                            builder.addHeader("x-ReactVer", "10002")
                            builder.addHeader("x-ver", DeviceUtils.getAppVersion())
                            builder.addHeader("x-sysVer", DeviceUtils.systemVersion)
                            builder.addHeader("x-model", "${DeviceUtils.getDeviceBrand()}|${DeviceUtils.getDeviceModel()}")
                            builder.addHeader("x-sid", MApp.getContext().getSessionId())

                            if (isTokenApi) {
                                builder.addHeader("x-refresh-token", UserCenter.getRefreshToken())
                            } else {
                                builder.header("x-token", getTokenAsync())
                            }

                            Log.d(TAG, "intercept: do retry api")
                            val retryRequest = builder.build()
                            acResponse.close()
                            return chain.proceed(retryRequest)
                        }
                    } else {
                        // A failed or empty refresh clears the flag and falls through to return
                        // the original 401 response.
                        refreshToken = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    refreshToken = false
                }
                }
            }
        }
        // Reached for non-401 responses, after logout, and whenever the refresh did not produce
        // user info.
        return acResponse
    }

    private fun getTokenAsync(): String {
        // Polls every 10 ms with no time limit until the flag is cleared.
        while (refreshToken) {
            Thread.sleep(10)
        }

        return UserCenter.getToken()
    }
}
