/*
 * RecyclerView animator that keeps the default add, remove and move animations but never animates
 * item changes.
 */
package com.rentevio.app.page.home

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * 禁用修改动画
 */
class NoUpdateItemAnimator : DefaultItemAnimator() {
    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        fromLeft: Int,
        fromTop: Int,
        toLeft: Int,
        toTop: Int
    ): Boolean {
        // Both holders are reported finished at once, and false tells RecyclerView nothing was
        // queued.
        dispatchChangeFinished(oldHolder, false)
        dispatchChangeFinished(newHolder, false)
        return false
    }
}
