/*
 * Displays one dashboard item as a tile: its bitmap sits inside a rounded, shadowed clip, and
 * logged-in non-VIP users see a locked lower half on paid items. The constructors build the child
 * views. `bind` or `bindForEdit` then attaches the item's shared `itemState`, loads a cached image
 * on the IO dispatcher and hands off to `load`, which decides whether `doLoad` must refresh the
 * content. The image view's tag holds the bound `pid`, so late callbacks and coroutine results for
 * an item this view no longer shows are dropped. A long click opens a bottom sheet with edit,
 * layout, feedback and delete actions.
 */
package com.rentevio.app.brick.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.rentevio.app.R
import com.rentevio.app.Router
import com.rentevio.app.UserCenter
import com.rentevio.app.brick.OriginBrickManager
import com.rentevio.app.brick.container.dashboard.DashboardBrickItem
import com.rentevio.app.brick.container.dashboard.buildFallbackUrl
import com.rentevio.app.brick.container.dashboard.buildUrl
import com.rentevio.app.brick.container.dashboard.getBrickSize
import com.rentevio.app.brick.container.dashboard.itemState
import com.rentevio.app.brick.container.dashboard.getOptionalTimestamp
import com.rentevio.app.collect.CollectAgent
import com.rentevio.app.common.BlurredBackgroundDrawable
import com.rentevio.app.expend.dpToPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 首页内容组件视图
 * 展示 DashboardBrickItem 的内容，支持图片加载、点击交互、编辑模式等
 */
class DashboardBrickView : FrameLayout {

    companion object

    // region 属性

    private lateinit var brickImageView: AppCompatImageView
    /**
     * Starts `GONE`: a 10dp indeterminate spinner pinned 10dp from the bottom-start corner.
     */
    private lateinit var loadingView: ProgressBar
    /** 当前绑定的组件数据 */
    var item: DashboardBrickItem? = null
    /** 组件删除回调 */
    var onBrickDel: ((DashboardBrickItem) -> Unit)? = null
    /** 跳转到布局管理页的回调 */
    var toLayout: (() -> Unit)? = null
    /** 阴影偏移量 */
    var shadowOffset = 0f
    /** VIP/锁定遮罩图标 */
    var drawable: Drawable? = null
    /**
     * Draws the rounded backing shape whose shadow layer gives the tile its drop shadow.
     */
    private val shadowPaint = Paint()
    /**
     * Reused on every draw to clip the children to the same rounded rectangle as the shadow shape.
     */
    private val clipPath = Path()
    private val clipRect = RectF()
    /**
     * Translucent white used as the shadow colour of the backing shape.
     */
    private var overlayColor = Color.argb(60, 255, 255, 255)
    /**
     * Shared by every part of the lock overlay; its colour, alpha and shadow are reassigned before
     * each use.
     */
    private val vipPaint = Paint()
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // endregion

    // region 构造函数

    constructor(context: Context) : super(context) {
        // Both constructors build the children here, because the `lateinit` views must exist
        // before `bind` touches them.
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    // endregion

    // region 视图绘制

    override fun dispatchDraw(canvas: Canvas) {
        // 绘制带圆角和阴影的内容区域
        shadowPaint.setShadowLayer(shadowOffset, shadowOffset, shadowOffset, overlayColor)
        // Dark fill behind the clipped content, visible wherever the bitmap is transparent.
        shadowPaint.color = Color.argb(170, 24, 24, 24)
        val w = width.toFloat()
        val size = item?.getBrickSize()?.width ?: 1
        // The radius is `spacing` times the pixels per grid column. For example, 300px wide and 2
        // columns gives 150px per column, so the radius is `spacing` × 150. An unbound view falls
        // back to 1 column.
        val radius = OriginBrickManager.spacing * (w / size)
        // The shape is inset by `shadowOffset` on the right and bottom so the shadow, offset
        // down-right, stays inside the view's bounds.
        canvas.drawRoundRect(0f, 0f, width - shadowOffset, height - shadowOffset,
            radius, radius, shadowPaint)
        // Children are clipped between save and restore, so the overlay drawn next is not clipped.
        val save = canvas.save()
        clipPath.reset()
        clipRect.set(0f, 0f, width - shadowOffset, height - shadowOffset)
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW)
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
        // VIP锁定遮罩+图标
        if (isLocked()) {
            val sz = item?.getBrickSize()?.width ?: 1
            val radius = OriginBrickManager.spacing * (width.toFloat() / sz)
            vipPaint.color = Color.argb(242, 25, 25, 25)
            // Darkens the lower half, from the vertical middle to the bottom.
            canvas.drawRoundRect(0f, height / 2f,
                width - shadowOffset, height.toFloat(),
                radius, radius, vipPaint)
            // A faint line with an upward shadow marks the top edge of the dark half; the shadow
            // is cleared right after so later draws don't inherit it.
            vipPaint.color = Color.argb(0x22, 0xff, 0xff, 0xff)
            vipPaint.setShadowLayer(shadowOffset, 0f, -shadowOffset, vipPaint.color)
            canvas.drawLine(
                0f, height/2f,
                width-shadowOffset, height/2f, vipPaint)
            vipPaint.clearShadowLayer()
            drawable?.let { d ->
                val margin = height / 10
                val maxWidth = width - 2 * margin
                val maxHeight = height/2 - 2 * margin
                val intrinsicWidth = d.intrinsicWidth
                val intrinsicHeight = d.intrinsicHeight
                val scale = kotlin.math.min(
                    maxWidth / intrinsicWidth.toFloat(),
                    maxHeight / intrinsicHeight.toFloat()
                )
                val scaledWidth = (intrinsicWidth * scale).toInt()
                val scaledHeight = (intrinsicHeight * scale).toInt()
                val left = width - scaledWidth - 10.dpToPx()
                val top = height / 2 + 10.dpToPx()
                d.setBounds(left, top, left + scaledWidth, top + scaledHeight)
                d.draw(canvas)
            }
            vipPaint.style = Paint.Style.FILL
            vipPaint.textSize = 10.dpToPx().toFloat()
            val textWidth = vipPaint.measureText("会员专享")
            val textHeight = vipPaint.descent() - vipPaint.ascent()
            // This reduces to height − descent − 12dp, so the text's descent line sits 12dp above
            // the bottom edge.
            val baseline = textHeight / 2 - vipPaint.descent() + (height - textHeight / 2) - 12.dpToPx()
            // The text starts at `center − textWidth/2` = 14dp, which leaves 4dp of padding inside
            // the badge, since the badge starts at 10dp and is textWidth + 8dp wide.
            val center = textWidth / 2 + 14.dpToPx()
            vipPaint.color = Color.argb(255, 0xa8, 0x7e, 0x61)
            // Setting alpha after the colour replaces the colour's full opacity with about half.
            vipPaint.alpha = 136
            // The badge runs from 10dp to 18dp + textWidth across and is textHeight + 4dp tall,
            // ending 10dp above the bottom. Its corner radius is half its height, which makes a
            // pill shape.
            canvas.drawRoundRect(
                10.dpToPx().toFloat(),
                height-textHeight-14.dpToPx(),
                10.dpToPx()+textWidth+8.dpToPx(),
                height-10.dpToPx().toFloat(),
                (4.dpToPx() + textHeight)/2, (textHeight+4.dpToPx())/2, vipPaint)
            vipPaint.color = Color.WHITE
            vipPaint.alpha = 136
            canvas.drawText("会员专享", center - textWidth / 2, baseline, vipPaint)
        }
    }

    // endregion

    // region 初始化

    private fun initViews() {
        // `lock` is the icon drawn in the locked overlay.
        drawable = AppCompatResources.getDrawable(context, R.drawable.lock)
        shadowOffset = resources.displayMetrics.density * 0.6f
        // The right and bottom padding equal `shadowOffset`, so children lay out inside the same
        // inset rectangle that `dispatchDraw` clips to.
        setPadding(0,0,shadowOffset.toInt(),shadowOffset.toInt())
        brickImageView = AppCompatImageView(context)
        val layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(brickImageView, layoutParams)
        loadingView = ProgressBar(context)
        loadingView.isIndeterminate = true
        loadingView.indeterminateDrawable = ContextCompat.getDrawable(loadingView.context, R.drawable.loading_progress)
        loadingView.alpha = 0.6f
        val loadingLayoutParams = LayoutParams(
            (resources.displayMetrics.density * 10).toInt(),
            (resources.displayMetrics.density * 10).toInt()
        )
        loadingLayoutParams.gravity = Gravity.BOTTOM or Gravity.START
        loadingLayoutParams.bottomMargin = (resources.displayMetrics.density * 10).toInt()
        loadingLayoutParams.leftMargin = (resources.displayMetrics.density * 10).toInt()
        loadingView.visibility = GONE
        addView(loadingView, loadingLayoutParams)
    }

    // endregion

    // region 数据绑定

    /**
     * 绑定组件数据
     * @param item 组件数据
     * @param initialDelay 刷新时间基准，上次渲染时间晚于该值时跳过加载
     * @param onBrickDel 删除回调
     * @param toLayout 跳转布局管理回调
     * @param scope 生命周期协程
     */
    fun bind(
        item: DashboardBrickItem,
        initialDelay: Long,
        onBrickDel: (DashboardBrickItem) -> Unit,
        toLayout: () -> Unit,
        scope: LifecycleCoroutineScope
    ) {
        // `pid` is captured locally so the coroutine below can detect a rebind while it was
        // suspended.
        Log.d("DashboardBrickView", "bind: ${item.brickInfo.title}")
        val pid = item.pid
        this.item = item
        this.onBrickDel = onBrickDel
        this.toLayout = toLayout
        val itemState = item.itemState
        // The tag marks which item this view currently shows; every asynchronous image update
        // compares against it.
        brickImageView.tag = pid
        brickImageView.setImageBitmap(itemState.bitmap)
        // Assigning the callback replaces any earlier one, so only the view bound most recently
        // gets refreshes for this state.
        itemState.callback = { state ->
            if (brickImageView.tag == state.brickItem.pid) {
                brickImageView.setImageBitmap(state.bitmap)
            }
        }

        // 设置点击事件
        if (UserCenter.isLoggedIn && !UserCenter.isVip && item.brickInfo.price > 0) {
            setOnClickListener { Router.open(context, "/core/vipStore") }
        } else {
            setDefaultClickListener()
        }
        setOnLongClickListener(longClickListener)

        // 加载图片和数据
        scope.launch(Dispatchers.Main) {
            // 如果已经加载就不需要再加载
            if (itemState.bitmap != null) return@launch
            // 首先加载缓存图片
            val cachedImage = withContext(Dispatchers.IO) {
                // The cache read runs on the IO dispatcher; the bitmap is read back on that same
                // thread before returning to Main.
                itemState.loadCacheImg(context)
                itemState.bitmap
            }
            // Skipped entirely when the view has been rebound to another item while the cache was
            // loading.
            if (brickImageView.tag == pid) {
                if (cachedImage != null) {
                    brickImageView.setImageBitmap(itemState.bitmap)
                }
                // 然后加载数据
                load(initialDelay, scope)
            }
        }
    }

    // endregion

    // region 数据加载

    /**
     * 加载组件数据
     * @param initialDelay 刷新时间基准，上次渲染时间晚于该值时跳过加载
     * @param scope 生命周期协程
     */
    fun load(initialDelay: Long, scope: LifecycleCoroutineScope) {
        // An unbound view does nothing. Loading is skipped only when a bitmap exists and its URL
        // and `updateTime` still match the item's; any mismatch forces `doLoad`.
        val itemState = item?.itemState ?: return
        // 如果正在加载则不进行
        if (itemState.isLoading) {
            return
        }
        // 如果已经加载成功则不重复加载
        if (itemState.bitmap != null) {
            if (itemState.url == item?.brickInfo?.url &&
                itemState.updateTime == item?.config?.updateTime) {
                // 如果已经加载就不需要再加载
                if (itemState.lastRenderTime > initialDelay) {
                    return
                }
                // 如果未过更新时间就不需要加载
                val expiration = itemState.lastRenderTime + (item?.getOptionalTimestamp() ?: 0L)
                if (expiration > System.currentTimeMillis()) {
                    return
                }
            }
        }
        // `doLoad` is started on Main with the view's context.
        scope.launch(Dispatchers.Main) {
            itemState.doLoad(context)
        }
    }

    // endregion

    // region 触摸事件

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Shrinks the tile to 0.99 while pressed and restores it on release or cancel;
                // `super` still handles clicks and long clicks.
                scaleX = 0.99f
                scaleY = 0.99f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                scaleX = 1f
                scaleY = 1f
            }
        }
        return super.onTouchEvent(event)
    }

    // endregion

    // region 编辑模式

    /**
     * 绑定编辑模式数据
     */
    fun bindForEdit(
        item: DashboardBrickItem,
        scope: LifecycleCoroutineScope
    ) {
        // Same image wiring as `bind`, but no click or long-click listener is set here.
        val pid = item.pid
        this.item = item
        val itemState = item.itemState
        brickImageView.tag = pid
        brickImageView.setImageBitmap(itemState.bitmap)
        itemState.callback = { state ->
            if (brickImageView.tag == state.brickItem.pid) {
                brickImageView.setImageBitmap(state.bitmap)
            }
        }

        // 加载缓存图片
        scope.launch(Dispatchers.Main) {
            if (itemState.bitmap != null) return@launch
            val cachedImage = withContext(Dispatchers.IO) {
                itemState.loadCacheImg(context)
                itemState.bitmap
            }
            if (brickImageView.tag == pid) {
                if (cachedImage != null) {
                    brickImageView.setImageBitmap(itemState.bitmap)
                }
                // A baseline of 0 means any earlier render time skips the reload, unless the URL
                // or update time changed.
                load(0L, scope)
            }
        }
    }

    // endregion

    // region 内部工具方法

    val longClickListener: (View) -> Boolean = { v: View ->
        Log.d("setOnLongClickListener", "setup:setOnLongClickListener ==")
        showOperationDialog()
        true
    }

    private fun isLocked(): Boolean {
        return UserCenter.isLoggedIn && !UserCenter.isVip &&
                (item?.brickInfo?.price ?: 0) > 0
    }

    /**
     * `item` is read when the tap happens, not when the listener is set. The tap tracks
     * `widget_click` only when a brick id exists, and opens the fallback URL only when one is
     * built.
     */
    private fun setDefaultClickListener() {
        setOnClickListener {
            // 点击组件后记录埋点数据
            item?.let { brickItem ->
                brickItem.brickInfo?.id?.let { brickId ->
                    CollectAgent.track("widget_click", mapOf("brick_id" to brickId.toString()))
                }
            }
            // 点击后执行跳转
            item?.buildFallbackUrl()?.let { url ->
                Router.open(context, url)
            }
        }
    }

    /**
     * `url` is computed once when the sheet opens; the edit row is hidden when it is null.
     */
    private fun showOperationDialog() {
        val item = item
        val url = item?.buildUrl()
        val wrapContext = context
        val dialog = BottomSheetDialog(wrapContext, R.style.dialog_bottom_sheet_common)
        dialog.setContentView(R.layout.dialog_operation)
        dialog.show()
        // Views are looked up after `show()`, once the content view is in the dialog; a missing id
        // just skips that row.
        dialog.findViewById<View>(R.id.container)?.background = BlurredBackgroundDrawable()
        dialog.findViewById<View>(R.id.edit_group)?.also { editGroup ->
            editGroup.isVisible = url != null
            editGroup.setOnClickListener {
                dialog.dismiss()
                url?.let { Router.open(context, it) }
            }
        }
        dialog.findViewById<View>(R.id.op_toLayout)?.setOnClickListener {
            dialog.dismiss()
            toLayout?.invoke()
        }
        dialog.findViewById<View>(R.id.feedback)?.setOnClickListener {
            dialog.dismiss()
            // Passes the brick id as `bid`, or an empty value when there is none.
            Router.open(wrapContext,"coreData:///core/feedback?bid="+(this.item?.brickInfo?.id ?: ""))
        }
        dialog.findViewById<View>(R.id.del)?.setOnClickListener {
            dialog.dismiss()
            // `this.item` is read at click time, so a rebind while the sheet is open deletes the
            // item bound at that moment.
            this.item?.let {
                onBrickDel?.invoke(it)
            }
        }
    }

    // endregion
}
