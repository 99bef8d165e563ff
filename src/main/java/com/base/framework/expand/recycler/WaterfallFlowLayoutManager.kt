/*
 * Places RecyclerView items in a packed waterfall: each item keeps its own measured size and goes
 * into the first free rectangle that can hold it, or else starts a new centred row below the
 * content (vertical) or column to its right (horizontal). onLayoutChildren runs layoutAllItem to
 * compute every item's absolute rect and the content size, then attaches only the views whose
 * rects meet the viewport at the current offset. Scrolling clamps the delta against the content
 * size, moves the offset and the children, and fill compares the visible model sets to add or
 * recycle views. The free-space list, the margin strips and the placed models are shared state
 * that initSpaceRects resets together, and layoutAllItem reuses them across passes while sizes
 * still match.
 */
package com.base.framework.expand.recycler

import android.graphics.Rect
import android.util.Log
import android.util.Size
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.Arrays
import kotlin.math.max
import kotlin.math.min

/**
 * 瀑布流排列布局
 * 1.没有限制行与列，布局完全由自身宽高决定
 * 2.自动排列非常紧密
 */
abstract class WaterfallFlowLayoutManager(
    /**上边距*/
    private var topMargin: Int,
    /**下边距*/
    private var bottomMargin: Int,
    /**左边距*/
    private var leftMargin: Int,
    /**右边距*/
    private var rightMargin: Int,
    /**
     * 纵向间距
     */
    private var verticalSpacing: Int,
    /**
     * 横向间距
     */
    private var horizontalSpacing: Int,
    private var orientation: Int = Companion.VERTICAL,
) : MeasureLayoutManager() {

    /**
     * Uses the same margin on all four sides, and orientation keeps its VERTICAL default.
     */
    constructor(
        margin: Int,
        verticalSpacing: Int,
        horizontalSpacing: Int
    ) : this(
        topMargin = margin,
        bottomMargin = margin,
        leftMargin = margin,
        rightMargin = margin,
        verticalSpacing = verticalSpacing,
        horizontalSpacing = horizontalSpacing
    )

    /**
     * 内容高度
     */
    private var contentHeight = 0

    /**
     * 内容宽度
     */
    private var contentWidth = 0

    /**
     * 垂直方向上的偏移量
     */
    var verticalOffset = 0
        /**
         * Distance in pixels from the content top to the viewport top. Changed by scrolling,
         * scrollToPosition, changeLayoutConfig and the clamping in onLayoutChildren, and kept at 0
         * or above.
         */
        private set

    /**
     * 水平方向上的偏移量
     */
    private var horizontalOffset = 0

    /**
     * Placed models in adapter order, so index i holds position i. They survive between passes
     * when the reuse check in layoutAllItem passes, and models for new positions are appended.
     */
    private var itemModels = ArrayList<LayoutModel>()   // 所有的item

    private var pendingModels = ArrayList<LayoutModel>()   // 需要补充的item

    /**
     * The list read by fill, onLayoutChildren and scrollToPosition. It is rebuilt at the end of
     * each layoutAllItem from itemModels followed by pendingModels.
     */
    private var allModels = ArrayList<LayoutModel>()     // 所有的item

    /**
     * Models whose views are currently attached. fill compares the new visible set against it to
     * know which views to add and which to recycle.
     */
    private var visibleModels: Set<LayoutModel> = emptySet()  // 所有可见的item

    /**
     * Free rectangles in content coordinates, sorted top-then-left for vertical or left-then-top
     * for horizontal, so the first fit found is the earliest in scroll order.
     */
    var spaceRects: ArrayList<Rect> = arrayListOf()    // 可插入item的碎片空间

    // The view size that spaceRects were built for.
    private var spaceSize = Size(0, 0)

    // 左边距
    private val leftRect = Rect(0, 0, 0, 0)

    // 上边距
    private val topRect = Rect(0, 0, 0, 0)

    // 右边距
    private val rightRect = Rect(0, 0, 0, 0)

    // 底边距
    private val bottomRect = Rect(0, 0, 0, 0)

    override fun canScrollHorizontally(): Boolean {
        // Only the axis matching orientation scrolls, never both.
        return orientation == horizontalOrientation
    }

    override fun canScrollVertically(): Boolean {
        return orientation == verticalOrientation
    }

    /**
     * Clamps dx so horizontalOffset stays within 0..contentWidth - width. For example,
     * contentWidth 3000, width 1000, offset 1800 and dx 500 give min(200, 500) = 200. Returns the
     * distance actually consumed, which tells RecyclerView when an edge is reached.
     */
    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?): Int {
        if (!canScrollHorizontally()) {
            return 0
        }
        var acDx = dx
        if (dx > 0) {
            acDx = max(min(contentWidth - width - horizontalOffset, dx), 0)
        } else {
            // Moving back past the start consumes only the current offset, so offset 30 and dx
            // -100 give -30.
            if (horizontalOffset + dx <= 0) {
                acDx = -horizontalOffset
            }
        }
        // Existing children are shifted first, so fill only has to attach newly exposed items and
        // recycle those that left.
        if (acDx != 0) {
            horizontalOffset = max(0, horizontalOffset + acDx)
            offsetChildrenHorizontal(-acDx)
            fill(recycler, acDx)
        }
        return acDx
    }

    /**
     * Puts the target item's top-left corner at the viewport origin and zeroes the axis that does
     * not scroll. Views are placed by the requested layout pass, which also clamps the offsets to
     * the content size.
     */
    override fun scrollToPosition(position: Int) {
        // Bounded by the placed models, which are empty before the first layout pass.
        if (position < 0 || position >= allModels.size) return
        val targetRect = allModels[position].rect
        val targetVerticalOffset = targetRect.top
        val targetHorizontalOffset = targetRect.left
        verticalOffset = targetVerticalOffset
        horizontalOffset = targetHorizontalOffset
        if (!canScrollVertically()) {
            verticalOffset = 0
        }
        if (!canScrollHorizontally()) {
            horizontalOffset = 0
        }
        requestLayout()
    }

    /**
     * Same clamping as the horizontal case. With contentHeight 2000, height 800, verticalOffset
     * 1100 and dy 300 the result is min(100, 300) = 100. With verticalOffset 50 and dy -80 it is
     * -50, stopping at the top.
     */
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?): Int {
        if (!canScrollVertically()) {
            return 0
        }
        var realScroll = 0
        realScroll = if (dy > 0) {
            //内容往上移动
            //将要滚动的距离
            max(min(contentHeight - height - verticalOffset, dy), 0)
        } else {
            //内容往下移动
            //验证垂直偏移是否大于0
            //如果小于0说明已经滑到顶部，不能再滑动了
            if (verticalOffset + dy > 0) {
                //没有滑动到顶部,正常滑动
                dy
            } else {
                //滑过头啦~~~
                //得出回滚到0位置时需要的移动距离
                //此时dy为负数，verticalOffset可以看作正数
                //易得acDy得到的也为负数
                -verticalOffset
            }
        }
        if (realScroll != 0) {
            // The max with 0 keeps the offset from going negative even if the clamped delta
            // overshoots.
            verticalOffset = max(0, verticalOffset + realScroll)
            offsetChildrenVertical(-realScroll)
            fill(recycler, realScroll)
        }
        Log.d(TAG, "scrollVerticallyBy: dy=$dy  acDy=$realScroll ")
        return realScroll
    }

    /**
     * Children start as wrap-content; measureChildExactly later forces each one to its model's
     * size.
     */
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * 修改布局配置并重新摆放位置
     *
     * @param topMargin        上边距
     * @param bottomMargin     下边距
     * @param leftMargin       左边距
     * @param rightMargin      右边距
     * @param verticalSpacing  行间距
     * @param horizontalSpacing 列间距
     */
    fun changeLayoutConfig(
        topMargin: Int,
        bottomMargin: Int,
        leftMargin: Int,
        rightMargin: Int,
        verticalSpacing: Int,
        horizontalSpacing: Int
    ) {
        this.topMargin = topMargin
        this.bottomMargin = bottomMargin
        this.leftMargin = leftMargin
        this.rightMargin = rightMargin
        this.verticalSpacing = verticalSpacing
        this.horizontalSpacing = horizontalSpacing
        // Offsets and all placed models are reset, so the next layout places every item from
        // scratch with the new margins and spacing instead of reusing old rects.
        horizontalOffset = 0
        verticalOffset = 0
        //重新摆放
        Log.d(
            TAG, "changeLayoutConfig: "
                    + topMargin + ' ' + leftMargin + ' ' + rightMargin + ' ' + bottomMargin + ' ' + verticalSpacing + ' ' + horizontalSpacing
        )
        // initSpaceRects empties itemModels, which makes the reuse check in layoutAllItem fail on
        // the next pass.
        initSpaceRects()
        requestLayout()
    }

    /**
     * 填充item
     *
     * @param recycler recycler
     * @param delta    变化值，正的为手指向上滑动，负的为向下
     */
    private fun fill(recycler: RecyclerView.Recycler, delta: Int) {
        // Runs after the offset has already moved. Models inside the new viewport but not in
        // visibleModels get a view measured to their rect; models that left the viewport have
        // their views recycled. The set differences depend on how LayoutModel compares for
        // equality.
        if (!canScrollVertically()) {
            verticalOffset = 0
        }
        if (!canScrollHorizontally()) {
            horizontalOffset = 0
        }
        // The viewport in content coordinates, tested against every model with a linear scan on
        // each scroll step.
        val visibleRect = Rect(horizontalOffset, verticalOffset, horizontalOffset + width, verticalOffset + height)
        Log.d(TAG, "fill:visibleRect = $visibleRect ")
        val allItems = ArrayList<LayoutModel>()
        for (model in allModels) {
            if (Rect.intersects(model.rect, visibleRect)) {
                allItems.add(model)
            }
        }
        val visibleNewModel = allItems.toSet()
        val visibleNew = visibleNewModel.minus(this.visibleModels)
        for (layoutModel in visibleNew) {
            val view = recycler.getViewForPosition(layoutModel.position)
            addView(view)
            measureChildExactly(view, layoutModel.rect.width(), layoutModel.rect.height())
            // Subtracting the offsets turns content coordinates into on-screen coordinates.
            layoutDecorated(
                view,
                layoutModel.rect.left - horizontalOffset,
                layoutModel.rect.top - verticalOffset,
                layoutModel.rect.right - horizontalOffset,
                layoutModel.rect.bottom - verticalOffset
            )
        }
        val visibleRemove = this.visibleModels.minus(visibleNewModel)
        for (layoutModel in visibleRemove) {
            // A view that is no longer attached gives null and is skipped.
            val view = findViewByPosition(layoutModel.position)
            if (view != null) {
                removeAndRecycleView(view, recycler)
            }
        }
        this.visibleModels = visibleNewModel
    }

    /**
     * 先测量，再摆放
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        Log.d(TAG, "onLayoutChildren: onLayoutChildren")
        // Pre-layout passes for item animations are ignored, so placement is computed only in the
        // real pass.
        if (state.isPreLayout) return
        // An empty adapter drops every view and all placement state, so later scrolls find nothing
        // to place.
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            // The old models go too, so a scroll of the empty list places nothing.
            initSpaceRects()
            visibleModels = emptySet()
            return
        }
        val start = System.currentTimeMillis()
        // Scrapping first lets getViewForPosition below take back the same views instead of
        // creating new ones.
        detachAndScrapAttachedViews(recycler)
        layoutAllItem(recycler, state)

        // Keeps the offset on the scrolling axis within 0..content - viewport. When the content is
        // smaller than the viewport, min gives a negative value and max lifts it to 0. For
        // example, contentHeight 1500, height 800 and verticalOffset 900 become 700.
        if (!canScrollVertically()){
            verticalOffset = 0
            horizontalOffset = max(0, min(horizontalOffset, contentWidth - width))
        }
        if (!canScrollHorizontally()) {
            horizontalOffset = 0
            verticalOffset = max(0, min(verticalOffset, contentHeight - height))
        }

        val visibleRect =
            Rect(horizontalOffset, verticalOffset, horizontalOffset + width, verticalOffset + height)
        val allItems = ArrayList<LayoutModel>()
        for (model in this.allModels) {
            if (Rect.intersects(model.rect, visibleRect)) {
                allItems.add(model)
            }
        }
        val visibleNew = allItems.toSet()
        // Every visible view is attached afresh here, since all were scrapped above, and this set
        // becomes the baseline that later fill calls compare against.
        this.visibleModels = visibleNew
        for (layoutModel in this.visibleModels) {
            val view = recycler.getViewForPosition(layoutModel.position)
            addView(view)
            measureChildExactly(view, layoutModel.rect.width(), layoutModel.rect.height())
            layoutDecorated(
                view,
                layoutModel.rect.left - horizontalOffset,
                layoutModel.rect.top - verticalOffset,
                layoutModel.rect.right - horizontalOffset,
                layoutModel.rect.bottom - verticalOffset
            )
        }
    }


    /**
     * Measures every item and decides whether earlier placements can be kept. It then places the
     * remaining positions one by one, first fit into spaceRects with a fallback to a new row or
     * column, and cuts each occupied area out of the free space. It leaves itemModels, allModels,
     * contentWidth and contentHeight ready for the viewport pass.
     */
    private fun layoutAllItem(recycler: RecyclerView.Recycler, state: RecyclerView.State?) {
        Log.d(TAG, "layoutAllItem: state?.itemCount " + state?.itemCount.toString())
        if ((state?.itemCount ?: 0) == 0) return
        // When earlier models are kept, placement resumes at the first unplaced position;
        // otherwise this is reset to 0 below.
        var tempStartPosition = itemModels.size  // 因为onLayoutChildren在回收复用界面中也被调用到 此处设置为itemModels.size
        // Each pair holds the item's own size and the gap reserved to its right and below. The gap
        // defaults to the spacing values when measureItemWithPadding returns none.
        val itemSizes = ArrayList<Pair<Size, Size>>()
        for (j in 0 until (state?.itemCount ?: 0)) {
            itemSizes.add(measureItemWithPadding(j, recycler, state).let {
                val wh = it.first
                val padding = it.second ?: Size(horizontalSpacing, verticalSpacing)
                wh to padding
            })
        }
        var restoreItemModels = false
        val originCount = itemModels.size
        // Reuse needs existing models placed for this view size, an item count that did not
        // shrink, and more than one item. Every kept model must also match the fresh width, height
        // and padding; one mismatch clears everything through initSpaceRects.
        if (itemModels.isNotEmpty() && spaceSize == Size(width, height) && originCount <= (state?.itemCount ?: 0) && (state?.itemCount ?: 0) > 1) {
            // state?.itemCount ?: 0 > 1 question 空白页面和单元素 过渡
            restoreItemModels = true
            // Compares by index, which relies on itemModels[i] being position i.
            for (i in 0 until originCount) {
                val size = itemSizes[i]
                val layoutModel = itemModels[i]
                if (layoutModel.rect.width() != size.first.width
                    || layoutModel.rect.height() != size.first.height
                    || layoutModel.padding != size.second
                ) {
                    restoreItemModels = false
                    break
                }
            }
        }
        // A failed check discards every model and the free space, so all positions are placed
        // again from 0.
        if (!restoreItemModels){
            initSpaceRects()
            tempStartPosition = 0
        }
        pendingModels.clear()
        // After a reset both are 0. When reusing, they restart from the kept models' extents,
        // without the trailing margins added at the end.
        contentHeight = itemModels.map { it.rect.bottom }.maxOrNull() ?: 0
        contentWidth = itemModels.map { it.rect.right }.maxOrNull() ?: 0
        //当遇到宽度大于Space的Item时，也新建一行，插入后再生成两个空间
        for (i in tempStartPosition until (state?.itemCount ?: 0)) {
            val size = itemSizes[i]
            val padding = size.second
            val needHeight = size.first.height
            val needWidth = size.first.width
            // indexOfFirst takes the first free rectangle in sort order that can hold the item's
            // own size (its padding is not required to fit), and currentRect records that
            // rectangle.
            var targetSpaceIndex = -1
            //item加上补充尺寸后占用的区域
            var allItemRect = Rect()
            //item出现的位置
            val itemRect = Rect()
            //满足尺寸要求的碎片空间
            var currentRect: Rect? = null
            // 只要spaceRect中左边的块满足条件，就添加到这个块中!
            targetSpaceIndex = spaceRects.indexOfFirst { spaceRect ->
                val availableSpaceMeetsRequirement = spaceRect.width() >= needWidth && spaceRect.height() >= needHeight
                if (availableSpaceMeetsRequirement) {
                    currentRect = spaceRect
                    true
                } else {
                    false
                }
            }
            if (targetSpaceIndex != -1) {
                //ItemRect在坐标中的值
                currentRect?.let {
                    // The item goes to the space's top-left corner. An extra margin is added only
                    // on an edge at coordinate 0, capped at half the leftover space: space width
                    // 300, need 200 and leftMargin 80 give min(80, 50) = 50.
                    val spaceRect = it
                    //ItemRect在全部坐标中的值
                    //在左右两侧，或没有上方/左侧边距时，为ItemRect赋值边距
                    itemRect.let { itemRect ->
                        itemRect.left =
                            spaceRect.left + (if (spaceRect.left == 0) leftMargin else 0).coerceAtMost((spaceRect.width() - needWidth) / 2)
                        itemRect.top =
                            spaceRect.top + (if (spaceRect.top == 0) topMargin else 0).coerceAtMost((spaceRect.height() - needHeight) / 2)
                        itemRect.right = itemRect.left + needWidth
                        itemRect.bottom = itemRect.top + needHeight

                        allItemRect =
                            Rect(itemRect.left, itemRect.top, itemRect.right + padding.width, itemRect.bottom + padding.height)
                        // On the axis that does not scroll, the content size is pinned to the view
                        // size.
                        contentHeight =
                            if (canScrollVertically()) max(max(contentHeight, itemRect.bottom), needHeight) else height
                        contentWidth = if (canScrollHorizontally()) max(max(contentWidth, itemRect.right),
                            needWidth
                        ) else width

                    }
                }
            }
            //某个item无法使用spaceRect参数列表中的碎片空间，则采用空间复杂度更低的方式,即该区域的其他位置若无法放得下，则此item直接另起一行
            if (targetSpaceIndex == -1) {
                //itemRect为决定layout摆放位置的矩形块
                if (orientation == verticalOrientation) {
                    // New row centred horizontally, so width 1080 and need 400 give left 340. The
                    // top is topMargin for the first item, otherwise the current content bottom
                    // plus verticalSpacing.
                    itemRect.let {
                        //水平居中，放在已有内容的下方
                        it.left = (width - needWidth) / 2
                        it.right = it.left + needWidth
                        contentHeight.run {
                            if (this == 0) {
                                it.top = topMargin
                            } else {
                                it.top = this + verticalSpacing
                            }
                        }
                        it.bottom = it.top + needHeight
                    }
                } else {
                    // New column centred vertically. Its left is leftMargin for the first item,
                    // otherwise the current content right edge plus horizontalSpacing.
                    itemRect.let {
                        //垂直居中，放在已有内容的右侧
                        it.top = (height - needHeight) / 2
                        contentWidth.run {
                            if (this == 0) {
                                it.left = leftMargin
                            } else {
                                it.left = this + horizontalSpacing
                            }
                        }
                        it.right = it.left + needWidth
                        it.bottom = it.top + needHeight
                    }
                }
                // 因为是新的item rect，因此直接用itemRect数值
                allItemRect =
                    Rect(itemRect.left, itemRect.top, itemRect.right + padding.width, itemRect.bottom + padding.height)
                contentHeight =
                    if (canScrollVertically()) max(max(contentHeight, itemRect.bottom), needHeight) else height
                contentWidth =
                    if (canScrollHorizontally()) max(max(contentWidth, itemRect.right), needWidth) else width
            }
            // itemRect is a fresh Rect each iteration, and the model's position equals i, which
            // keeps the index-equals-position rule.
            itemModels.add(LayoutModel(i, itemRect, padding))
            // Once no free rectangle remains, every later item goes through the new row or column
            // branch.
            if (spaceRects.isNotEmpty()){
                spaceRects.let {
                    // 切割spaceRect中的其他碎片中的部分数据
                    val currentRects = mutableListOf<Rect>()
                    for (spaceRect in it) {
                        // Each free rectangle is cut against the occupied area including padding,
                        // so the gap to the right and below stays empty;
                        // LayoutUtil.intersectionRangeRect supplies the remaining pieces.
                        currentRects.addAll(LayoutUtil.intersectionRangeRect(spaceRect, allItemRect))
                    }
                    if (orientation == horizontalOrientation){
                        val sortBy = compareBy<Rect>({ it.left }, { it.top })
                        // Drops duplicates, pieces no wider than horizontalSpacing or no taller
                        // than verticalSpacing, and pieces lying wholly inside a margin strip,
                        // then sorts the rest so the first-fit scan follows scroll order.
                        currentRects.distinct().filter { rect ->
                            rect.width() > horizontalSpacing && rect.height() > verticalSpacing &&
                                    !(leftRect.contains(rect) || rightRect.contains(rect) || topRect.contains(rect) || bottomRect.contains(rect))
                        }.sortedWith(sortBy).let {
                            spaceRects = it.toCollection(ArrayList())
                        }
                    }else{
                        val sortBy = compareBy<Rect>({ it.top }, { it.left })
                        currentRects.distinct().filter { rect ->
                            rect.width() > horizontalSpacing && rect.height() > verticalSpacing &&
                                    !(leftRect.contains(rect) || rightRect.contains(rect) || topRect.contains(rect) || bottomRect.contains(rect))
                        }.sortedWith(sortBy).let {
                            spaceRects = it.toCollection(ArrayList())
                        }
                    }
                    Log.d(TAG, "layoutAllItem: ${Arrays.toString(spaceRects.toTypedArray())}")
                }
            }

            Log.d(TAG, "layoutAllItem: spaceRectList.count = ${spaceRects.size}")
        }
        // Trailing margins are added once, after all placements. The cross axis is then capped at
        // the view size, so a vertical layout with width 1080 and contentWidth 1100 ends at 1080.
        contentWidth += rightMargin
        contentHeight += bottomMargin
        if (orientation == verticalOrientation) {
            contentWidth = min(width, contentWidth)  // 内容没有超过width的时候 为width
        } else {
            contentHeight = min(height, contentHeight)
        }
        // allModels is rebuilt in place, so fill and scrollToPosition see the new placement as
        // soon as this returns.
        allModels.clear()
        allModels.addAll(itemModels)
        allModels.addAll(pendingModels)
    }

    /**
     * Measures only when needed: the view requested layout, the measurement cache is off, or the
     * view's current size differs from the model's. Both specs are EXACTLY, so the child takes the
     * model's size.
     */
    fun measureChildExactly(view: View, childWidth: Int, childHeight: Int) {
        if (view.isLayoutRequested || !isMeasurementCacheEnabled
            || !(view.width == childWidth && view.height == childHeight)
        ) {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY)
            )
        }
    }

    /**
     * Drops all placed models and the content size, and records the view size the free space is
     * built for. It seeds spaceRects with one rectangle spanning the area inside the margins,
     * unbounded (Int.MAX_VALUE) along the scroll axis. The four strips mark the margins so that
     * cut pieces inside them can be discarded.
     */
    private fun initSpaceRects(){

        itemModels.clear()
        pendingModels.clear()
        allModels.clear()
        contentHeight = 0
        contentWidth = 0
        spaceRects.clear()
        spaceSize = Size(width, height)

        if (orientation == verticalOrientation) {
            spaceRects.add(Rect(leftMargin, topMargin, width - rightMargin, Int.MAX_VALUE))
            leftRect.left = 0
            leftRect.right = leftMargin
            leftRect.top = topMargin
            leftRect.bottom = Int.MAX_VALUE
            rightRect.left = width - rightMargin
            rightRect.top = topMargin
            rightRect.right = width
            rightRect.bottom = Int.MAX_VALUE
            topRect.left = 0
            topRect.top = 0
            topRect.right = width
            topRect.bottom = topMargin
            bottomRect.left = 0
            // A vertical layout has no bottom edge, so this strip has zero height; an empty
            // Android Rect contains no other rect, so it filters nothing.
            bottomRect.top = Int.MAX_VALUE
            bottomRect.right = width
            bottomRect.bottom = Int.MAX_VALUE
        } else if (orientation == horizontalOrientation) {
            spaceRects.add(Rect(leftMargin, topMargin, Int.MAX_VALUE, height - bottomMargin))
            leftRect.left = 0
            leftRect.right = leftMargin
            leftRect.top = topMargin
            leftRect.bottom = height - bottomMargin
            // Likewise a horizontal layout has no right edge, so this strip has zero width and
            // excludes nothing.
            rightRect.left = Int.MAX_VALUE
            rightRect.top = topMargin
            rightRect.right = Int.MAX_VALUE
            rightRect.bottom = height - bottomMargin
            topRect.left = 0
            topRect.top = 0
            topRect.right = Int.MAX_VALUE
            topRect.bottom = topMargin
            bottomRect.left = 0
            bottomRect.top = height - bottomMargin
            bottomRect.right = Int.MAX_VALUE
            bottomRect.bottom = height
        }

    }

    companion object {
        private const val TAG = "WaterfallFlowLayoutMana"
        const val HORIZONTAL = androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL
        const val VERTICAL = androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
        /** The default of the last constructor argument. */
        fun defaultInterval() = VERTICAL
        /**
         * Private aliases read by the orientation checks throughout the class.
         */
        private val horizontalOrientation: Int
            get() = HORIZONTAL
        private val verticalOrientation: Int
            get() = VERTICAL
    }
}
