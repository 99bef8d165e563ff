/*
 * Base Activity that reads the subclass's PV annotation on creation. When the annotation's value
 * is non-empty, it reports a "pv" event with that value and its three params through EventReport.
 */
package com.rentevio.base

import android.os.Bundle
import android.text.TextUtils
import com.base.framework.toolbar.ToolBarActivity
import com.report.EventReport

/**
 * 实现了页面访问埋点功能
 */
open class AppBaseActivity : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (javaClass.isAnnotationPresent(PV::class.java)) {
            val annotation = javaClass.getAnnotation(PV::class.java)
            if (annotation != null && !TextUtils.isEmpty(annotation.value)) {
                EventReport.reportEvent("pv", annotation.value, annotation.param1, annotation.param2, annotation.param3)
            }
        }
    }
}
