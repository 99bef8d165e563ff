/*
 * Wraps another RecyclerView adapter and can replace its whole list with a single status view. A
 * nonzero status that has a view registered through setStatusView makes the wrapper report one
 * item with a status-specific view type. It then creates a holder around that view. Otherwise
 * counts, view types, holder creation, binding and attach calls pass to the inner adapter.
 * setStatus only stores the value, so the RecyclerView sees a change when it next asks for counts
 * and view types.
 */
package com.base.framework.expand.recycler;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.HashMap;

/**
 * 多状态RecyclerViewAdapter
 */
public class MultiStatusWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public RecyclerView.Adapter innerAdapter;
    /**
     * Maps status codes to their views; created on the first setStatusView call.
     */
    public HashMap statusViews;
    public int status = 0; // 0：正常状态，不显示状态View

    /**
     * 构造函数
     */
    public MultiStatusWrapper(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    /**
     * 判断当前是否有状态View
     */
    public final boolean isStatusViewActive() {
        // Status 0, or a status without a registered view, keeps the normal inner list.
        return status != 0 && statusViews != null && statusViews.containsKey(status);
    }

    /**
     * 设置某状态对应的View
     */
    public void setStatusView(int status, View view) {
        if(status == 0) {
            // 0 is rejected because it means the normal state with no status view.
            Log.e("MultiStatusWrapper","status 状态允许为0 ");
            return;
        }

        if (statusViews == null) {
            statusViews = new HashMap();
        }

        statusViews.put(status, view);
    }

    /**
     * 兼容瀑布流 StaggeredGridLayoutManager
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (isStatusViewActive()) {
           applyFullSpan(holder);
        } else {
            innerAdapter.onViewAttachedToWindow(holder);
        }
    }

    /**
     * 兼容瀑布流 StaggeredGridLayoutManager
     */
    private void applyFullSpan(RecyclerView.ViewHolder viewHolder) {

        //获取LayoutParams对象应该是通用的
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        if(layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams){
            //强转
            StaggeredGridLayoutManager.LayoutParams layoutParams1 = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            layoutParams1.setFullSpan(true);
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getItemCount() {
        // 如果当前存在状态View，那么数量返回1 ，否则返回子item的数量
        if(isStatusViewActive()){
            return 1;
        }

        return innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if(isStatusViewActive()){
            // Each status gets its own view type, so holders of one status are not reused for
            // another; status 3 gives 2147283655.
            return 2147283658 - status;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 当在有状态View的情况下，是不进行绑定子item的
        if(isStatusViewActive()){
            // The status view is used as created, so there is nothing to bind.
            return;
        }

        // 对子item进行绑定
        innerAdapter.onBindViewHolder(holder,position);
    }


    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(isStatusViewActive()){
            View statusView = statusViews != null ? (View) statusViews.get(status) : null;
            // A status registered with a null view gets an empty placeholder View.
            if(statusView == null){//默认View
                statusView = new View(parent.getContext());
            }
            statusView.setTag(status);

            return new RecyclerView.ViewHolder(statusView) {
            };
        }

        return innerAdapter.onCreateViewHolder(parent,viewType);
    }

}
