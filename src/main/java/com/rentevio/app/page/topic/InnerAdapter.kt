/*
 * Shows a list of BrickInfo items, creating one StoreBrickView per row and binding each row's item
 * into it along with the optional coroutine scope.
 */
package com.rentevio.app.page.topic

import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.app.brick.BrickInfo
import com.rentevio.app.brick.view.StoreBrickView

internal class InnerAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed to every bind call; it may stay null, and changing it does not rebind rows already
     * shown.
     */
    var lifecycleScope: LifecycleCoroutineScope? = null
    var items: List<BrickInfo> = arrayListOf()
    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.let {
            if (it is StoreBrickView) {
                it.bindBrick(this.items[position], lifecycleScope)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val brickView = StoreBrickView(parent.context)
        return object: RecyclerView.ViewHolder(
            brickView
        ) {}
    }
}
