package com.zhy.adapter.recyclerview.base;

/**
 * Stand-in for hongyang's base-rvadapter (com.zhy:base-rvadapter, not served): one item type of a
 * MultiItemTypeAdapter, its layout and how an item is bound.
 */
public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
