package com.base.framework.expand.recycler

import android.graphics.Rect
import android.util.Size

/**
 * Where the item at position is placed, in content coordinates, and the space kept right of and
 * below it.
 */
class LayoutModel(val position: Int, val rect: Rect, val padding: Size)
