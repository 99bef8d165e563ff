/*
 * Abstract EventBus subscriber that turns each ClearAdEvent, delivered on the main thread, into a
 * call to onClear.
 */
package com.rentevio.app.page.find

import com.rentevio.app.ad.ClearAdEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class ClearAdDelegate{

    abstract fun onClear()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClearAd(eventBus: ClearAdEvent) {
        onClear()
    }
}
