/*
 * Single shared client for AppService, built with the base URL from getBaseUrl.
 */
package com.rentevio.app.model.net

object AppApi : ApiClient<AppService>(getBaseUrl(), AppService::class.java)
