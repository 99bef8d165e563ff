/*
 * Shows one header row before and one footer row after an inner adapter's rows, each only once its
 * Creator is set, passing other positions to the inner adapter shifted by the header count.
 */
package com.zhy.adapter.recyclerview.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the header/footer wrapper used with hongyang's base-rvadapter (not served): wraps
 * an adapter with at most one header row and one footer row, each view made by its Creator.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SingleHeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = Integer.MAX_VALUE - 100;
    private static final int TYPE_FOOTER = Integer.MAX_VALUE - 101;

    private final RecyclerView.Adapter innerAdapter;
    private Creator headerCreator;
    private Creator footerCreator;

    public interface Creator {
        View create(ViewGroup parent);
    }

    public SingleHeaderAndFooterWrapper(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public void setHeaderCreator(Creator creator) {
        headerCreator = creator;
    }

    public void setFooterCreator(Creator creator) {
        footerCreator = creator;
    }

    private int headerCount() {
        return headerCreator == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + innerAdapter.getItemCount() + (footerCreator == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) return TYPE_HEADER;
        int inner = position - headerCount();
        return inner < innerAdapter.getItemCount() ? innerAdapter.getItemViewType(inner) : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            View view = (viewType == TYPE_HEADER ? headerCreator : footerCreator).create(parent);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int inner = position - headerCount();
        if (inner >= 0 && inner < innerAdapter.getItemCount()) innerAdapter.onBindViewHolder(holder, inner);
    }
}
