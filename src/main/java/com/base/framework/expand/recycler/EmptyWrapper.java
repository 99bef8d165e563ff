/*
 * Decorates another RecyclerView adapter so that it shows one placeholder item when the wrapped
 * item count is at or below emptyThreshold and either emptyView or emptyLayoutId is set. In every
 * other case, the calls pass to the wrapped adapter. The count, view-type, create, bind and attach
 * callbacks each recheck shouldShowEmpty, so the mode follows the wrapped adapter's current count.
 * The public fields must be set before the RecyclerView first queries this adapter.
 */
package com.base.framework.expand.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class EmptyWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RecyclerView.Adapter wrappedAdapter;

    public View emptyView;

    public int emptyLayoutId;

    /**
     * Example: 0 shows the placeholder only when the wrapped adapter is empty, and 1 shows it
     * while that adapter holds one item as well.
     */
    public int emptyThreshold;

    @Override
    public int getItemCount() {
        if (shouldShowEmpty()) {
            return 1;
        } else {
            return wrappedAdapter.getItemCount();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public int getItemViewType(int position) {
        // This fixed type keeps the placeholder's holder apart from real items, provided the
        // wrapped adapter never uses this value.
        return shouldShowEmpty() ? Integer.MAX_VALUE - 1 : wrappedAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (shouldShowEmpty()) {
            // A supplied emptyView takes priority over emptyLayoutId, and that same view instance
            // backs every placeholder holder.
            if (emptyView != null) {
                return new RecyclerView.ViewHolder(emptyView) {
                };
            }

            // Inflates with the parent to get proper layout params but without attaching, because
            // RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(emptyLayoutId, parent, false);
            return new RecyclerView.ViewHolder(itemView) {
            };
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The placeholder has no data, so it needs no binding.
        if (shouldShowEmpty()) {

        } else {
            wrappedAdapter.onBindViewHolder(holder, position);
        }

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The wrapped adapter is told about every attach, including the placeholder holder.
        wrappedAdapter.onViewAttachedToWindow(holder);
        if (shouldShowEmpty()) {
            setFullSpan(holder);
        }
    }

    /**
     * 是否显示"空"布局
     *
     * @return 没有设置emptyView或者emptyLayoutId，或者被装饰的Adapter的内容大于设置的阈值，
     * 就不显示"空"布局
     */
    public final boolean shouldShowEmpty() {
        // Example: with no emptyView and an emptyLayoutId of 0, this returns false whatever the
        // count is.
        return (emptyView != null || emptyLayoutId != 0)
                && wrappedAdapter.getItemCount() <= emptyThreshold;
    }

    /**
     * 设置ViewHolder独占一行
     *
     * @param holder
     */
    public final void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only a staggered grid needs this flag so that the placeholder spans every column, and
        // other layout params are left unchanged.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }
}
