/*
 * Renders the top-level menus as a vertical list and keeps a single selection, drawn in red while
 * the other rows stay white. setMenus replaces the list and resets the selection to its first
 * entry. A row tap updates the selection, reports it to the listener, and rebinds all rows so the
 * colours follow.
 */
package com.rentevio.app.page.classification

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.app.R
import com.rentevio.app.model.Menu

internal class LeftAdapter : RecyclerView.Adapter<LeftAdapter.MyViewHolder>() {
    var selectedMenu: Menu? = null
        private set

    private var menus = listOf<Menu>()
    private var onItemSelectedListener: ((Menu) -> Unit)? = null

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val menu = menus[position]
        holder.textView.text = menu.menuName
        holder.textView.setTextColor(if (menu == selectedMenu) Color.RED else Color.WHITE)
        holder.itemView.setOnClickListener {
            selectedMenu = menu
            onItemSelectedListener?.invoke(menu)
            // A full rebind is needed because both the previously selected row and the tapped row
            // must change colour.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_menu_left, parent, false))
    }

    fun setMenus(menus: List<Menu>) {
        this.menus = menus
        // An empty list leaves selectedMenu null, which the fragment then passes on to clear the
        // pager.
        this.selectedMenu = menus.firstOrNull()
        notifyDataSetChanged()
    }

    fun setOnItemSelectedListener(f: (Menu) -> Unit) {
        this.onItemSelectedListener = f
    }

    override fun getItemCount(): Int {
        return menus.size
    }

    internal class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.text)
    }
}
