/*
 * Feeds the horizontal brick strip inside each Faxian row, building every item view in code as a
 * FrameLayout holding a full-size ImageView and a round VIP badge in its top-right corner. On
 * bind, the item is sized from the brick's rect, the image is loaded through BrickManager, the
 * badge is shown for paid bricks and a tap opens showSelectDialog. FindFragment replaces items and
 * then calls notifyDataSetChanged itself.
 */
package com.rentevio.app.page.find

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.adtroop.gothrough.UIUtils
import com.base.corner.CornerImageView
import com.rentevio.BrickManager
import com.rentevio.app.R
import com.rentevio.app.model.Brick
import com.rentevio.app.expend.dpToPx

class InnerAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<Brick> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = FrameLayout(parent.context)
        val img = ImageView(parent.context)
        img.id = R.id.brick
        // -1 is MATCH_PARENT for both views. The root's 10dp right margin is the gap between
        // neighbouring bricks.
        root.layoutParams = ViewGroup.MarginLayoutParams(-1, -1)
        img.layoutParams = ViewGroup.MarginLayoutParams(-1, -1)
        (root.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = UIUtils.dp2px(parent.context, 10f)
        root.addView(img)

        // The badge is 20dp square with all four corner values equal to its size, and it sits 4dp
        // in from the top-right with 4dp inner padding around the icon.
        val cornerSize = 20.dpToPx()
        val cornerMargin = 4.dpToPx()
        val cornerPadding = 4.dpToPx()
        val tag = CornerImageView(parent.context).apply {
            id = R.id.tag
            setCorner(cornerSize.toFloat(), cornerSize.toFloat(), cornerSize.toFloat(), cornerSize.toFloat())
            setBackgroundColor(Color.parseColor("#A87E61"))
            layoutParams = FrameLayout.LayoutParams(cornerSize, cornerSize)
            (layoutParams as FrameLayout.LayoutParams).gravity = Gravity.RIGHT or Gravity.TOP
            (layoutParams as FrameLayout.LayoutParams).rightMargin = cornerMargin
            (layoutParams as FrameLayout.LayoutParams).topMargin = cornerMargin
            setImageResource(R.drawable.icon_vip)
            setPadding(cornerPadding,cornerPadding,cornerPadding,cornerPadding)
        }
        root.addView(tag)
        return object : RecyclerView.ViewHolder(root){}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders made by onCreateViewHolder always have a FrameLayout root, so this branch runs
        // for every item.
        if (holder.itemView is FrameLayout) {
            val img = holder.itemView.findViewById<ImageView>(R.id.brick)
            val brick = items[position]
            // Bricks whose layout is 44 are scaled by 0.6 and all others by 0.8. A 200×300 rect
            // becomes 120×180 in the first case and 160×240 otherwise.
            val modifier = if(brick.layout == 44) 0.6f else 0.8f
            // This changes the layoutParams given to the root in onCreateViewHolder, which is why
            // they are never null here.
            holder.itemView.layoutParams.height = (brick.getRect().height() * modifier).toInt()
            holder.itemView.layoutParams.width = (brick.getRect().width() * modifier).toInt()
            BrickManager.loadBrick(brick, img)
            // The listener is replaced on every bind, so a recycled view always opens the dialog
            // for the brick it currently shows.
            holder.itemView.setOnClickListener {
                showSelectDialog(holder.itemView.context, brick)
            }
            val tag = holder.itemView.findViewById<ImageView>(R.id.tag)
            tag.visibility = if(brick.price > 0) View.VISIBLE else View.GONE
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
