/*
 * A RecyclerView holder that pairs a dashboard brick view with a checkbox. Binding passes the item
 * and the coroutine scope to the view's edit mode and leaves the checkbox untouched.
 */
package com.rentevio.app.brick.container.dashboard

import android.widget.CheckBox
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.app.brick.view.DashboardBrickView

open class DynamicBrickViewHolder(
    val view: DashboardBrickView,
    val checkView: CheckBox
) : RecyclerView.ViewHolder(view) {

    fun bind(item: DashboardBrickItem, scope: LifecycleCoroutineScope) {
        view.bindForEdit(item, scope)
    }
}
