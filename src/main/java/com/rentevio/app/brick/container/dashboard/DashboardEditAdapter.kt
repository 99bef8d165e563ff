/*
 * Shows dashboard bricks in edit mode: each cell is a DashboardBrickView sized from the brick's
 * layout times scale, shaking continuously and carrying a corner checkbox. Checkbox changes write
 * pids into the shared selectPids set and then call onSelectChange. Animators are tracked per
 * view, so recycling or rebinding cancels the old one before a new one runs.
 */
package com.rentevio.app.brick.container.dashboard

import android.animation.ObjectAnimator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.app.R
import com.rentevio.app.brick.view.DashboardBrickView
import com.rentevio.app.expend.dpToPx
import java.util.WeakHashMap

/**
 * @param onSelectChange 当选中项改变时的回调
 */
class DashboardEditAdapter(
    private val scale: Float,
    private val scope: LifecycleCoroutineScope,
    var items: List<DashboardBrickItem>,
    var selectPids: HashSet<String>,
    private val onSelectChange: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size
    /**
     * Each pid gets its own view type, so a holder is only reused for items whose pid hashes the
     * same.
     */
    override fun getItemViewType(position: Int): Int = items[position].pid.hashCode()

    /**
     * Weak keys let detached views be collected along with their animator entry.
     */
    private val shakeAnimators = WeakHashMap<View, ObjectAnimator>()

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Stops the endless shake once the view is recycled.
        shakeAnimators.remove(holder.itemView)?.cancel()
    }


    fun startShakeAnimation(view: View) {
        // Rocks between -1 and 1 degrees every 300 ms, forever.
        val shakeAnimator = ObjectAnimator.ofFloat(view, "rotation", -1f, 1f, -1f).apply {
            duration = 300
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }
        // put returns any animator already on this view; cancelling it keeps rebinds from running
        // two at once.
        shakeAnimators.put(view, shakeAnimator)?.cancel()
        shakeAnimator.start()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        startShakeAnimation(holder.itemView)
        val item = items[position]
        val size = item.getBrickSize()
        // For example, a 300x150 brick with scale 0.5 gets 150x75 px; a missing layoutParams
        // starts at 0x0 and is then overwritten.
        val layoutParams = (holder.itemView.layoutParams ?: ViewGroup.LayoutParams(0, 0)).apply {
            // 使用 scale 缩放宽度和高度
            width = (size.width * scale).toInt()
            height = (size.height * scale).toInt()
        }
        holder.itemView.layoutParams = layoutParams
        (holder as? DynamicBrickViewHolder)?.bind(item, scope)
        // Scopes to the companion so its private handlers can be called.
        DashboardEditAdapter.apply {
            holder.itemView.setOnClickListener { onItemClick(it) }
            holder.itemView.setOnLongClickListener { onItemLongClick(it) }
            (holder as? DynamicBrickViewHolder)?.checkView?.apply {
                // Check state is rebuilt from selectPids on every bind.
                isChecked = selectPids.contains(item.pid)
                setOnCheckedChangeListener { buttonView, isChecked ->
                    onItemCheckedChanged(this@DashboardEditAdapter, item, buttonView, isChecked)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val appPageView = DashboardBrickView(parent.context)
        val checkBox = CheckBox(parent.context).apply {
            // 去掉复选框默认的按钮图标，只显示背景
            setButtonDrawable(0)
            setBackgroundResource(R.drawable.check_default)
        }
        appPageView.addView(
            checkBox,
            FrameLayout.LayoutParams(
                20.dpToPx(),
                20.dpToPx(),
                Gravity.END or Gravity.TOP
            )
        )
        return DynamicBrickViewHolder(appPageView, checkBox)
    }

    companion object {
        private fun onItemClick(view: View) {
        }

        /**
         * Returning true consumes the long press, so no click follows it.
         */
        private fun onItemLongClick(view: View): Boolean {
            return true
        }

        fun onItemCheckedChanged(
            adapter: DashboardEditAdapter,
            item: DashboardBrickItem,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            // HashSet makes repeat adds and removes no-ops, but onSelectChange still runs each
            // time.
            if (isChecked) {
                adapter.selectPids.add(item.pid)
            } else {
                adapter.selectPids.remove(item.pid)
            }
            adapter.onSelectChange()
        }
    }
}
