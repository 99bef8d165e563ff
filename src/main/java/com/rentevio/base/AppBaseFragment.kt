/*
 * Base Fragment that reports a page view after its view is created. A non-empty PV annotation
 * value on the subclass is sent to EventReport as a "pv" event. It is also sent to CollectAgent as
 * a "page_view" event keyed by "page".
 */
package com.rentevio.base

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.base.framework.BaseFragment
import com.report.EventReport
import com.rentevio.app.collect.CollectAgent

/**
 * 实现了页面访问埋点功能
 */
abstract class AppBaseFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // javaClass is the runtime subclass, so the annotation is looked up on that class. The
        // check runs on every onViewCreated, so a recreated view reports again.
        if (javaClass.isAnnotationPresent(PV::class.java)) {
            val annotation = javaClass.getAnnotation(PV::class.java)
            if (annotation != null && !TextUtils.isEmpty(annotation.value)) {
                EventReport.reportEvent("pv", annotation.value, annotation.param1, annotation.param2, annotation.param3)
                CollectAgent.track("page_view", mapOf("page" to annotation.value))
            }
        }
    }
}
