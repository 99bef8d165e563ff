/*
 * Wraps another RecyclerView adapter and appends one footer row that drives paged loading.
 * getItemCount and getItemViewType add the footer after the inner items while shouldShowFooter
 * holds. The remaining positions and view types, plus attach and detach callbacks for non-footer
 * holders, go to the inner adapter. A load starts when a footer set through setFooterView is
 * clicked or when a preload position is bound: requestLoadMore sets loading and calls the
 * listener. The caller must then call setHasMore to clear loading and record whether more pages
 * exist.
 */
package com.base.framework.expand.recycler;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView加载更多适配器
 */
public class LoadMoreExpandWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /***加载更多接口***/
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public boolean alwaysShowFooter;
    public OnLoadMoreListener loadMoreListener; //加载更多接口对象
    public RecyclerView.Adapter innerAdapter;
    /**
     * Minimum number of inner items before the footer shows or preloading starts; with the default
     * 1, an empty list shows no footer.
     */
    public int pageSize = 1;//页数尺寸
    public boolean hasMore = false; //是否还有更多
    public boolean loading = false; //是否正在加载过程中
    /**
     * View type for the footer row; it must differ from every view type the inner adapter returns,
     * or inner rows of that type would get footer holders.
     */
    private static final int VIEW_TYPE_FOOTER = 2147463561; //底部FootView的类型值
    /**
     * Number of trailing inner items whose binding triggers an early load; 0 means only binding
     * the footer position does.
     */
    public int preloadCount = 0;
    /** 尾部View相关属性，两种加载方式，一种使用资源文件，一种使用View对象 **/
    public View footerView = null;
    public int footerLayoutRes; //footView的布局资源Id
    public interface LoadMoreHolder {
        void updateFooterState(boolean hasMore);//更新加载状态
        void showLoading();//显示加载中状态
    }

    /**
     * 构造函数
     */
    public LoadMoreExpandWrapper(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    /**
     * 设置底部View，点击时请求加载更多
     */
    public LoadMoreExpandWrapper setFooterView(View footer) {
        this.footerView = footer;
        // Clicking the footer calls requestLoadMore, which still ignores the click while loading
        // or when hasMore is false.
        if (footer != null) {
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestLoadMore();
                }
            });
        }

        return this;
    }

    public LoadMoreExpandWrapper setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        if (loadMoreListener != null) {
            this.loadMoreListener = loadMoreListener;
        }

        return this;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    //请求加载更多
    public void requestLoadMore() {
        Log.d("LoadMoreExpandWrapper","requestLoadMore: " );
        //判断是否在加载过程中
        if (loading) {
            return;
        }

        //判断是否还有更多数据
        if (!isHasMore()) {
            return;
        }

        // loading is set before the listener runs, so any bind that reaches here again during
        // onLoadMore returns early; with no listener, loading stays false and nothing changes.
        if(loadMoreListener != null){
            loading = true;
            updateFooter(); // 加载开始的时候应该更新footerView
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * 设置预加载更多的数据
     */
    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount < 0 ? 0 : preloadCount;
    }

    /**
     * 设置是否还有更多数据，并结束加载
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Nothing else here clears loading, so each accepted requestLoadMore needs a matching
        // setHasMore call before another load can start.
        loading = false; //结束上拉加载
        updateFooter();
    }

    /**
     * 兼容瀑布流 StaggeredGridLayoutManager
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != VIEW_TYPE_FOOTER) {
            innerAdapter.onViewAttachedToWindow(holder);
        } else {
            // In a staggered grid the footer spans all columns, and it is refreshed on attach so a
            // reattached footer shows the current state.
            applyFullSpan(holder);
            updateFooter();
        }
    }

    /**
     * 判断当前item是否是FootView项
     * @param position 给定位置
     * @return true or false
     */
    public final boolean isFooterPosition(int position) {
        return shouldShowFooter() && position >= innerAdapter.getItemCount();
    }


    /**
     * 判断按钮向上滑动到那个位置需要预加载了
     * @param position 给定位置
     * @return true or false
     */
    public final boolean isPreloadPosition(int position) {
        // Example: pageSize 20, 20 inner items and preloadCount 3 give positions 17 and up; once
        // loading is true, these positions stop triggering.
        return isHasMore()
                && innerAdapter.getItemCount() >= pageSize
                && position >= innerAdapter.getItemCount() - preloadCount
                && !loading;
    }

    /**
     * 是否显示底部View
     */
    public final boolean shouldShowFooter() {
        // The footer needs a view or a layout resource, more data or alwaysShowFooter, and at
        // least pageSize inner items; getItemCount, isFooterPosition and updateFooter all depend
        // on this.
        return (footerView != null || footerLayoutRes != 0)
                && (hasMore || alwaysShowFooter)
                && innerAdapter.getItemCount() >= pageSize;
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

    /**
     * 暴露包装器，当前是否有更多数据
     */
    public final boolean isHasMore() {
        return hasMore;
    }

    //显示底部为始终
    public void setAlwaysShowFooter(boolean alwaysShow) {
        this.alwaysShowFooter = alwaysShow;
    }


    /**
     * 更新底部FootView
     */
    public final void updateFooter() {
        if (!shouldShowFooter()) {
            return;
        }

        // Only a footerView object implementing LoadMoreHolder is updated; a footer inflated from
        // footerLayoutRes keeps its inflated look.
        if(footerView instanceof LoadMoreHolder){
            LoadMoreHolder holder = (LoadMoreHolder)footerView;
            if(loading){ //加载中
                holder.showLoading();
            }else { //更新底部View的状态
                holder.updateFooterState(hasMore);
            }
        }
    }

    /**
     * 获取加上底部FootView的项总数
     */
    @Override
    public int getItemCount() {
        // Example: 20 inner items with the footer shown give 21, and position 20 is the footer.
        return innerAdapter.getItemCount() + (shouldShowFooter() ? 1 : 0);
    }

    /**
     *对某个位置获取viewType类型
     */
    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {//能被调用的情况，FooterView没有被隐藏
            return VIEW_TYPE_FOOTER;
        }else {//调用内部被包装对象的getItemViewType方法
            return innerAdapter.getItemViewType(position);
        }
    }

    /**
     * 转发给内部适配器
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * 为某个位置绑定ViewHolder与Item数据
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 如果该位置需要预加载的话，那么进行预加载
        if(isPreloadPosition(position)){
            // The preload check runs before the footer check, so binding the footer row can itself
            // start a load.
            requestLoadMore();
        }
        //判断是否为最后item的位置,
        if (isFooterPosition(position)) {
            return;
        }

        innerAdapter.onBindViewHolder(holder,position);
    }

    /**
     * 底部View以外的交给内部适配器
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // 对于我们要创建footerView的view，我们不需要做任何操作
        if (holder.getItemViewType() != VIEW_TYPE_FOOTER) {
            innerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    //ItemView---> ViewHolder
    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //显示类型，为 viewType=VIEW_TYPE_FOOTER
        if (viewType == VIEW_TYPE_FOOTER) {
            RecyclerView.ViewHolder holder;

            if (footerView != null) {
                holder = new RecyclerView.ViewHolder(footerView) {
                };
            } else {
                // Inflated against the parent for its layout params but not attached, because
                // RecyclerView adds item views itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(footerLayoutRes, parent, false);
                holder = new RecyclerView.ViewHolder(view) {
                };
            }

            return holder;
        }

        return this.innerAdapter.onCreateViewHolder(parent, viewType);
    }
}
