/*
 * Logs dislike-dialog events for feed ads through EventReport and tells AdHelper when the dialog
 * appears; cancelling does nothing.
 */
package com.rentevio.app.ad

import com.bytedance.sdk.openadsdk.TTAdDislike
import com.report.EventReport

class CommonDislikeCallback : TTAdDislike.DislikeInteractionCallback {


    override fun onShow() {
        EventReport.addEvent("AD", "feed", "dislikeShow")
        AdHelper.onDislike()
    }

    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
        // Position, value and enforce are joined into one space-separated string.
        EventReport.addEvent(
            "AD",
            "feed",
            "dislikeWithReason",
            "",
            "$position $value $enforce"
        )
    }

    override fun onCancel() {

    }


}
