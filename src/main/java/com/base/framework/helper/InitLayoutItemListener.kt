/*
 * Turns item click and long-click events from a MultiItemTypeAdapter into typed item callbacks
 * registered on a RecycleViewRefreshLoadWrapper. It reads the wrapper's adapter, header items and
 * listeners through the wrapper's companion accessors. It subtracts the header count from the
 * adapter position and looks the item up in the adapter's data list. The wrapper property must be
 * assigned before any click arrives.
 */
package com.base.framework.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.base.framework.helper.RecycleViewRefreshLoadWrapper.Companion.getAdapter
import com.base.framework.helper.RecycleViewRefreshLoadWrapper.Companion.getItemClick
import com.base.framework.helper.RecycleViewRefreshLoadWrapper.Companion.getItemLongClick
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class InitLayoutItemListener : MultiItemTypeAdapter.OnItemClickListener {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so it must
     * be set when the listener is attached.
     */
    lateinit var wrapper: RecycleViewRefreshLoadWrapper<*, *>

    @Suppress("UNCHECKED_CAST")
    override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemClick(wrapper) == null) return
        // Positions count header rows first: with 2 headers, position 5 maps to data index 3, and
        // positions 0 and 1 give a negative index that is ignored.
        val index = position - wrapper.getHeaderItems()!!.size
        if (index < 0 || getAdapter(wrapper) == null || getAdapter(wrapper)!!.datas == null || index >= getAdapter(wrapper)!!.datas.size) return
        val data: Any? = getAdapter(wrapper)!!.datas.get(index)
        (getItemClick(wrapper) as RecycleViewRefreshLoadWrapper.ItemClick<Any?>).onItemClick(view, holder, data, index)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
        if (getItemLongClick(wrapper) == null) return false
        val index = position - wrapper.getHeaderItems()!!.size
        if (index < 0 || getAdapter(wrapper) == null || getAdapter(wrapper)!!.datas == null || index >= getAdapter(wrapper)!!.datas.size) return false
        val data = getAdapter(wrapper)!!.datas[index]
        (getItemLongClick(wrapper) as RecycleViewRefreshLoadWrapper.ItemClick<Any?>).onItemClick(view, holder, data, index)
        // True marks the long click as consumed only when a listener actually received an item;
        // every early exit returns false.
        return true
    }
}
