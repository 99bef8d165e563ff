/*
 * Resolves the API and web base URLs once, when the file class initializes: a non-null
 * DebugSettings override wins, otherwise the production constant is used, and both getters return
 * those fixed values.
 */
@file:JvmName("AppApiKt")

package com.rentevio.app.model.net

import com.rentevio.app.DebugSettings

const val PROD_BASE_URL = "https://www.app-service.example/bmw/"
const val PROD_WEB_BASE_URL = "https://www.app-service.example/"

const val TEST_BASE_URL = "https://www.app-service.example/testbmw/"

// 可通过 DebugSettings 覆盖(未配置为 null 时走正式地址)
@JvmField val baseWebUrl: String = DebugSettings.webBaseUrlOverride ?: PROD_WEB_BASE_URL
@JvmField val baseUrl: String = DebugSettings.baseUrlOverride ?: PROD_BASE_URL

fun getBaseUrl() = baseUrl

fun getBaseWebUrl() = baseWebUrl
