/*
 * Full-screen host for dashboard editing: it reads the dashboard id and zoom flag from the intent,
 * attaches the edit fragment once, logs a page view and uses the no-op animation on entry and
 * exit.
 */
package com.rentevio.app.brick.container.dashboard

import android.graphics.Color
import android.os.Bundle
import com.base.framework.annonation.UI
import com.report.EventReport
import com.rentevio.app.R
import com.rentevio.base.AppBaseActivity

@UI(
    value = R.layout.activity_brick_edit,
    immersion = true,
    immersionDark = false,
    statusBarColor = Color.BLACK
)
class DashboardEditActivity: AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        immersionFitsSystem = true
        overridePendingTransition(R.anim.anim_none, R.anim.anim_none)
        super.onCreate(savedInstanceState)
        val dashboardID = intent.getLongExtra("dashboardID", 0)
        val zoomShow = intent.getBooleanExtra("zoomShow", false)
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (null == savedInstanceState) {
            val frags = DashboardEditFragment.newInstance(dashboardID, zoomShow)
            supportFragmentManager.beginTransaction().apply {
                add(R.id.container, frags, "dashboardID#$dashboardID")
                show(frags)
            }.commit()
        }
        EventReport.reportEvent("pv", "dashboard-edit", dashboardID.toString())
    }

    override fun finish() {
        super.finish()
        // Clears the shared pair when the screen closes, so the next edit session starts without
        // it.
        DashboardManager.pair = null
        overridePendingTransition(R.anim.anim_none, R.anim.anim_none)
    }
}
