/*
 * A WebActivity that uses the activity_web_sheet layout without immersion. It slides up from the
 * bottom when opened and slides back down when it finishes.
 */
package com.rentevio.app.web

import android.os.Bundle

import com.base.framework.annonation.UI
import com.rentevio.app.R

@UI(value = R.layout.activity_web_sheet, immersion = false)
class SheetWebActivity : WebActivity() {

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_none, R.anim.push_bottom_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.push_bottom_in, R.anim.anim_none)
        super.onCreate(savedInstanceState)
    }
}
