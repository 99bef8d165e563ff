/*
 * Keeps the application context globally; reading context before init throws.
 */
package com.rentevio.app.expend

import android.app.Application
import android.content.Context

object ContextHolder {
    lateinit var context: Context
        private set

    fun init(application: Application) {
        context = application.applicationContext
    }
}
