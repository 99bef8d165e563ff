/*
 * Lets a horizontally scrolling content view be pulled past its end to trigger loading more.
 * dispatchTouchEvent watches each event. Once the content cannot scroll further right and the
 * finger moves left, the wrapper scrolls itself with resistance, up to maxScroll. The DragView
 * switches between its pull and release states as scrollX crosses loadMoreThreshold. When the
 * finger lifts, the listener is called if the threshold was reached, and a ValueAnimator scrolls
 * back to 0. contentView, dragView and loadMoreEnabled must all be set, or every event goes
 * straight to the normal dispatch.
 */
package com.base.framework.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 水平加载更多布局
 */
public class HLoadMoreWrapperView extends LinearLayout {

    /**
     * X coordinate of the previous event; each move is measured against it, not against the down
     * position.
     */
    public float lastX;


    //是否拖拽
    public boolean dragged;

    public ILoadMore loadMoreListener;

    //是否开启加载更多功能
    public boolean loadMoreEnabled;

    //拖拽划到此处，触发加载更多
    public int loadMoreThreshold;

    //最大滑动可达的地方
    public int maxScroll;

    /**
     * The scroll-back animation; it is kept so a new touch can cancel it.
     */
    public ValueAnimator animator;

    public DragView dragView;

    public View contentView;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null || dragView == null || !loadMoreEnabled) {
            return super.dispatchTouchEvent(ev);
        }

        //如果动画没结束，先取消动画
        if (animator != null && animator.isRunning()) {
            // A new touch stops the scroll-back, so the finger takes over from the current
            // scrollX.
            animator.cancel();
            animator = null;
        }

        int action = ev.getAction();
        boolean consume = false;

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                dragged = false;
                break;
            }

            case MotionEvent.ACTION_UP: {

                //拖拽过时，把抬起事件改为取消
                if (dragged) {
                    // Turning the lift into a cancel before it reaches the children keeps a drag
                    // from also counting as a tap on the content.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }

                // The threshold check must come before animateBack, whose animation moves scrollX
                // back toward 0.
                triggerLoadMore();
                animateBack();
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // Negative when the finger moves left.
                float direct = ev.getX() - lastX;

                // && binds tighter than ||: dragging continues whenever the wrapper is already
                // scrolled, and starts only on a leftward move of more than 3 px while the content
                // is at its right end.
                if (getScrollX() > 0 || direct < -3.0f && !contentView.canScrollHorizontally(1)) {
                    onDrag(direct);
                    dragged = true;
                    // Consuming returns true without calling super, so the children do not see
                    // this move.
                    consume = true;
                }
                break;
            }

            // Cancel and any other action also scroll back, but they do not trigger a load.
            default: {
                animateBack();
                break;
            }
        }
        // Runs for every event, including down, so the first move compares against the down
        // position.
        lastX = ev.getX();
        return consume ? true : super.dispatchTouchEvent(ev);
    }

    /**
     * 拖拽
     */
    public final void onDrag(float direct) {
        //直接摩擦阻尼
        int x = Math.max(0, (int) (getScrollX() - (float) (direct / 2.2)));
        // The finger movement is divided by 2.2 for resistance: from scrollX 0, a move of -22 px
        // scrolls to 10. The result is kept between 0 and maxScroll.
        scrollTo(Math.min(maxScroll, x), 0);
        updateDragStatus();
    }

    /**
     * 更新拖拽和释放状态
     */
    public final void updateDragStatus() {
        // Called on every drag step and animation frame; DragView.setStatus skips the rebuild when
        // the status has not changed.
        if (reachedThreshold()) {
            dragView.setStatus(1);
        } else {
            dragView.setStatus(0);
        }
    }

    /**
     * 是否达到临界
     */
    public final boolean reachedThreshold() {
        // Reaching the threshold exactly counts as reached.
        return getScrollX() >= loadMoreThreshold;
    }

    /**
     * 拖拽释放，触发加载
     */
    public final void triggerLoadMore() {
        // Nothing is called below the threshold or when no listener is set.
        if (reachedThreshold()) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    public final void animateBack() {
        // Already at rest, so no animator is created and the field keeps its previous value.
        if (getScrollX() == 0) {
            return;
        }
        // Animates from the current scroll to 0 over 300 ms. Each frame updates the drag status,
        // so the arrow turns back once scrollX drops below the threshold.
        animator = ValueAnimator.ofFloat(getScrollX(), 0);
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                scrollTo((int) value, 0);
                refreshDragStatus(HLoadMoreWrapperView.this);
            }
        });
        animator.start();
    }

    /**
     * Lets the anonymous listener update the status through an explicit wrapper reference.
     */
    public static void refreshDragStatus(HLoadMoreWrapperView wrapperView) {
        wrapperView.updateDragStatus();
    }





    /**
     * Only gates the handling of future touches; an offset that is already scrolled is left as it
     * is.
     */
    public void setLoadMoreEnable(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setLoadMoreListener(ILoadMore loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    protected HLoadMoreWrapperView(Context context) {
        super(context);
    }

    public interface ILoadMore {
        void onLoadMore();
    }
}
