/*
 * Serializes any object to JSON with a new Gson and wraps the result as an application/json OkHttp
 * request body.
 */
@file:JvmName("DashboardManagerKt")

package com.rentevio.app.brick.container.dashboard

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

fun Any.toRequestBody(): RequestBody {
    return Gson().toJson(this).toRequestBody("application/json".toMediaType())
}
