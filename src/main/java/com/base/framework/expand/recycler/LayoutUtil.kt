package com.base.framework.expand.recycler

import android.graphics.Rect

object LayoutUtil {
    /**
     * The largest rectangles of space that used does not cover: up to four overlapping strips
     * (left, right, above, below), or space itself when the two do not intersect.
     */
    fun intersectionRangeRect(space: Rect, used: Rect): Collection<Rect> {
        if (!Rect.intersects(space, used)) return listOf(space)
        val rects = ArrayList<Rect>(4)
        if (used.left > space.left) rects.add(Rect(space.left, space.top, used.left, space.bottom))
        if (used.right < space.right) rects.add(Rect(used.right, space.top, space.right, space.bottom))
        if (used.top > space.top) rects.add(Rect(space.left, space.top, space.right, used.top))
        if (used.bottom < space.bottom) rects.add(Rect(space.left, used.bottom, space.right, space.bottom))
        return rects
    }
}
