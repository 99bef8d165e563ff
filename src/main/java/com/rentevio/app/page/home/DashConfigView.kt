/*
 * Builds a popup menu of selectable option groups, one for layout and one for update frequency,
 * and keeps a check mark on the chosen item in each group. The constructor fills the groups, then
 * buildMenu inflates the popup and records each item's check ImageView per group in itemIconViews,
 * in the same order as the groups and their items. A click on an item first asks the listener,
 * then dismisses the popup, and moves the check mark through selectItem only when the listener
 * returns true. Callers can also move the check mark directly with selectLayout, selectFrequency
 * or selectItem.
 */
package com.rentevio.app.page.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.rentevio.app.R
import com.rentevio.app.expend.dpToPx

class DashConfigView(private val context: Context, layoutSelect: Int, frequencySelect: Int) {
    private lateinit var popupWindow: PopupWindow
    private lateinit var menuData: MenuData
    /**
     * One inner list per group, in group order, holding each item's check ImageView in item order;
     * selectItem relies on this to index by group and then by item.
     */
    private lateinit var itemIconViews: MutableList<MutableList<ImageView>>
    /**
     * Group order is fixed: index 0 is the layout group and index 1 is the frequency group, and
     * selectLayout and selectFrequency hard-code those indexes.
     */
    private val groups: MutableList<MenuGroup> = ArrayList<MenuGroup>()
    /**
     * Read at click time, so it can be set after construction; while it is null, item clicks
     * return false and never move the check mark.
     */
    private var listener: OnMenuItemClickListener? = null

    init {
        itemIconViews = ArrayList()

        val layoutItems: MutableList<MenuItem> = ArrayList<MenuItem>()
        // Values 0 and 1 match their item indexes, which is what lets selectLayout pass an index
        // derived from a boolean.
        layoutItems.add(MenuItem(icon = R.mipmap.rectangle_grid_x, value = 0, label = "默认"))
        layoutItems.add(MenuItem(icon = R.mipmap.rectangle_grid_x_2, value = 1, label = "缩放"))
        // The selected value given here is compared to each item's value in buildMenu; if no item
        // has that value, no item starts checked.
        groups.add(MenuGroup("布局", layoutSelect, layoutItems))

        val frequencyItems: MutableList<MenuItem> = ArrayList<MenuItem>()
        frequencyItems.add(MenuItem(icon = R.mipmap.tortoise, value = 0, label = "不更新"))
        frequencyItems.add(MenuItem(icon = R.mipmap.tortoise, value = 180000, label = "3 分钟"))
        frequencyItems.add(MenuItem(icon = R.mipmap.tortoise, value = 60000, label = "1 分钟"))
        frequencyItems.add(MenuItem(icon = R.mipmap.tortoise, value = 30000, label = "30 秒"))
        // The vip flag only shows the extra second label in buildMenu; blocking the choice is left
        // to the listener's return value.
        frequencyItems.add(MenuItem(icon = R.mipmap.hare, value = 10000, label = "10 秒",vip = true))
        frequencyItems.add(MenuItem(icon = R.mipmap.hare, value = 5000, label = "5 秒",vip = true))
        frequencyItems.add(MenuItem(icon = R.mipmap.hare, value = 3000, label = "3 秒",vip = true))
        groups.add(MenuGroup("自动更新频率", frequencySelect, frequencyItems))

        menuData = MenuData(groups)
        // Must run after menuData is assigned, because buildMenu reads it and creates the
        // popupWindow that show and the click handlers use.
        buildMenu()
    }

    private fun buildMenu() {
        val rootView: View =
            LayoutInflater.from(context).inflate(R.layout.popup_menu_layout, null)
        popupWindow = PopupWindow(
            rootView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        val mainLayout = rootView.findViewById<LinearLayout>(R.id.main_container)

        val data = this.menuData

        for (groupIndex in data.groups.indices) {
            // A divider goes before every group except the first, so two groups get one 20dp
            // divider between them.
            if (groupIndex != 0) {
                val divider = View(this.context)
                divider.setBackgroundColor(0x22000000)
                mainLayout.addView(
                    divider,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        20.dpToPx()
                    )
                )
            }


            val group = data.groups[groupIndex]

            val titleLabel = TextView(this.context)
            titleLabel.text = group.title
            titleLabel.setTextColor(-0x777778)
            titleLabel.textSize = 12f
            titleLabel.setPadding(10.dpToPx(), 8.dpToPx(), 10.dpToPx(), 8.dpToPx())
            mainLayout.addView(titleLabel)

            val listLayout = LinearLayout(this.context)
            listLayout.orientation = LinearLayout.VERTICAL

            val param = LinearLayout.LayoutParams(
                160.dpToPx(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            param.marginEnd = 20.dpToPx()

            mainLayout.addView(listLayout, param)

            val checkViews: MutableList<ImageView> =
                ArrayList<ImageView>()
            // Added before the items are built, so this list's position in itemIconViews equals
            // groupIndex.
            itemIconViews.add(checkViews)

            val itemParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Half of 1dp uses integer division, so a dpToPx result of 3 gives a 1px divider line.
            val dividerParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.dpToPx() / 2
            )
            dividerParam.leftMargin = 4.dpToPx()
            dividerParam.rightMargin = 4.dpToPx()

            var i = 0
            // itemIndex below is a fixed copy per iteration. A lambda capturing the var i would see
            // its final value instead.
            val itemsSize = group.items.size
            while (i < itemsSize) {
                val item = group.items[i]
                val itemLayout = LayoutInflater.from(this.context)
                    .inflate(R.layout.menu_item_layout, null)

                // The cast requires the root of menu_item_layout to be a LinearLayout.
                val card = itemLayout as LinearLayout
                val icon = card.findViewById<ImageView>(R.id.icon)
                val check = card.findViewById<ImageView>(R.id.select)
                val label = card.findViewById<TextView>(R.id.label)
                val secondLabel = card.findViewById<TextView>(R.id.secondLabel)

                // Only the item whose value equals the group's select value gets the check image;
                // resource 0 leaves the others without an image.
                check.setImageResource(if (group.select == item.value) R.mipmap.checkmark_alt else 0)
                icon.setImageResource(item.icon)
                label.text = item.label
                secondLabel.text = "会员专享"
                secondLabel.visibility = if(item.vip) View.VISIBLE else View.GONE
                checkViews.add(check)

                val itemIndex = i
                // groupIndex is a loop val and itemIndex a per-item copy, so each card reports its
                // own position; the popup closes even when the listener declines.
                card.setOnClickListener { v: View? ->
                    // 调用回调
                    val handled =
                        if (listener != null) listener!!.onItemSelected(groupIndex, itemIndex, item.value) else false




                    // 关闭弹窗
                    popupWindow.dismiss()

                    // A false result, e.g. when the listener redirects instead of applying the
                    // choice, keeps the previous item checked.
                    if (handled) {
                        // 更新 UI
                        selectItem(groupIndex, itemIndex)
                    }
                }

                listLayout.addView(card, itemParam)

                // Dividers go only between items, so the seven frequency items get six dividers.
                if (i != group.items.size - 1) {
                    val divider = View(this.context)
                    divider.setBackgroundColor(0x22FFFFFF)
                    listLayout.addView(divider, dividerParam)
                }
                ++i
            }
        }
        val editDashboardButton = rootView.findViewById<Button>(R.id.btn_edit_dashboard)
        // The listener is called before dismissing; with no listener the button only closes the
        // popup.
        editDashboardButton.setOnClickListener {
            this.listener?.onEditClicked()
            // 关闭弹窗
            popupWindow.dismiss()
        }
    }

    fun selectLayout(scaleChecked: Boolean) {
       // Maps false to item index 0 and true to index 1 of group 0.
       selectItem(0,if(scaleChecked)1 else 0)
    }

    fun selectFrequency(value:Int){
        // Looks up the item by value rather than index; a value no item has, such as 20000, leaves
        // the current check unchanged.
        var index = groups[1].items.indexOfFirst { it.value == value }
        if (index >= 0) {
            selectItem(1, index)
        }
    }

    fun selectItem(mainI: Int, subI: Int) {
        // Stores the item's value, not its index, in select, matching the value comparison
        // buildMenu uses for the first check; out-of-range indexes throw.
        menuData.groups.get(mainI).select = menuData.groups.get(mainI).items.get(subI).value
        val checkViews = itemIconViews[mainI]
        for (i in checkViews.indices) {
            val checkView = checkViews[i]
            checkView.setImageResource(if (i == subI) R.mipmap.checkmark_alt else 0)
        }
    }

    fun show(view: View?) {
        popupWindow.showAsDropDown(view)
    }

    fun setListener(listener: OnMenuItemClickListener?) {
        this.listener = listener
    }

    interface OnMenuItemClickListener {
        fun onEditClicked()
        /**
         * @param groupIndex 分组索引
         * @param itemIndex 分组中item索引
         * @param value item值
         * @return 是否执行选中逻辑
         */
        fun onItemSelected(groupIndex: Int, itemIndex: Int, value: Int): Boolean
    }
}
