/*
 * Supplies the pages for the right-hand pager, one per item of the current menu. setMenu copies
 * the menu's items into items and refreshes the pager. items drives the page count and the page
 * ids, while each new page takes its title from the menu itself.
 */
package com.rentevio.app.page.classification

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.rentevio.app.model.Menu

internal class ScreenSlidePagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle)
    : FragmentStateAdapter(fragmentManager, lifecycle) {
    val items = arrayListOf<Menu.Item>()
    var menu: Menu? = null
        private set

    override fun createFragment(position: Int): Fragment {
        getItemId(position)
        // The page gets an empty first argument and the item's menu name, or an empty string when
        // there is no item at that position.
        return TypeInnerFragment.newInstance("", menu?.items?.get(position)?.menuName ?: "")
    }

    fun setMenu(menu: Menu?) {
        this.menu = menu
        this.items.clear()
        if (menu != null) {
            this.items.addAll(menu.items)
        }
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // A position past the end of items yields id 0.
        return items.getOrNull(position)?.menuID?.toLong() ?: 0
    }

    // Ids are menuIDs, not positions, so the default range check would drop live pages.
    override fun containsItem(itemId: Long): Boolean = items.any { it.menuID.toLong() == itemId }

    // 返回的是fragment个数,
    override fun getItemCount(): Int = items.size
}
