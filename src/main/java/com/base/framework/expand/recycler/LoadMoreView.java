/*
 * Builds the standard footer for LoadMoreExpandWrapper: a 40 dp high frame that stacks an animated
 * loading view and a centered status text, with only one of them visible at a time. The wrapper
 * calls showLoading while a load runs and updateFooterState with hasMore afterwards.
 * updateFooterState swaps back to the text and picks the no-more or load-more wording.
 */
package com.base.framework.expand.recycler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 加载更多视图
 */
public class LoadMoreView extends FrameLayout implements LoadMoreExpandWrapper.LoadMoreHolder {

    public BallPulseView loadingView; //加载中条
    public TextView statusText; //状态文字
    public CharSequence noMoreText; //没有更多状态文字
    public CharSequence loadMoreText; //加载更多文字

    /**
     * 构造函数
     */
    public LoadMoreView(Context context) {
        super(context);
        noMoreText = "—  没有更多数据 —";
        loadMoreText = "点击加载更多";
        this.initView();
    }

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        noMoreText = "—  没有更多数据 —";
        loadMoreText = "点击加载更多";
        this.initView();
    }

    /**
     * 初始化View
     */
    public final void initView() {
        // Uses the system display density; at density 1.5 the height is 60 px.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(40)));

        this.loadingView = new BallPulseView(getContext());
        this.loadingView.setAnimatingColor(Color.GRAY);
        this.loadingView.setNormalColor(Color.WHITE);

        this.statusText = new TextView(getContext());
        this.statusText.setGravity(Gravity.CENTER);
        this.statusText.setVisibility(View.GONE);
        this.statusText.setTextColor(0xff999999);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        this.addView(this.loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(this.statusText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Starts in the finished state, showing noMoreText until the wrapper reports otherwise.
        this.updateFooterState(false);
    }

    /**
     * 更新底部状态
     */
    @Override
    public void updateFooterState(boolean hasMore) {
        // The animation is stopped before the view is hidden; showLoading restarts it.
        loadingView.stopAnimation();
        loadingView.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);

        if (!hasMore) {//没有更多数据
            statusText.setText(noMoreText);
        } else { //点击加载更多
            statusText.setText(loadMoreText);
        }
    }

    /**
     * 显示加载中状态
     */
    @Override
    public void showLoading() {
        statusText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation();
    }

    /**
     * dp---> px
     */
    public static int dpToPx(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 13 dp at density 1.5 is 19.5,
        // which becomes 20 rather than 19.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置没有更多的文字
     */
    public void setNoMoreText(CharSequence noMoreText) {
        // The new text shows on the next updateFooterState call, not immediately.
        this.noMoreText =noMoreText;
    }
}
