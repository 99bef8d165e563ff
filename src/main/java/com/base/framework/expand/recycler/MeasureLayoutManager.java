package com.base.framework.expand.recycler;

import android.util.Size;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Pair;

/**
 * The measuring hooks of WaterfallFlowLayoutManager. Declared in Java so that an override may take
 * the State as nullable or not and return nullable sizes.
 */
public abstract class MeasureLayoutManager extends RecyclerView.LayoutManager {

    /**
     * 测量Item尺寸，默认返回0，由子类重写
     */
    protected Size measureItem(int position, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The default size is 0x0, so subclasses must override this to give items any area.
        return new Size(0, 0);
    }

    /**
     * 测量Item的同时返回需要补充尺寸
     * 参考 Linear Recycler margin
     */
    protected Pair<Size, Size> measureItemWithPadding(int position, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return getSizeAndSpace(position, recycler, state);
    }

    /**
     * Size and trailing space of an item; a null space makes layoutAllItem use the default spacing.
     */
    public Pair<Size, Size> getSizeAndSpace(int index, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return new Pair<>(measureItem(index, recycler, state), null);
    }
}
