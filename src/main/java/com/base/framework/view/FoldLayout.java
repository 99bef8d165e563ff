/*
 * Stacks its children down from the top-left corner. The offset from one child to the next is its
 * height plus childPadding, multiplied by foldRate: a rate of 1 spaces them out in full, and
 * smaller rates make them overlap. setFold animates foldRate from its current value to foldedRate
 * when folding, or to 1 when unfolding. Each frame goes through onAnimationUpdate into
 * setFoldRate, which requests a new measure and layout. onMeasure applies the same step as
 * onLayout, so the measured height reaches the bottom of the last child.
 */
package com.base.framework.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class FoldLayout extends ViewGroup implements ValueAnimator.AnimatorUpdateListener {

    //孩子垂直间距
    public int childPadding;

    //折叠率
    public float foldRate;

    //折叠
    public boolean folded;

    //折叠时的目标折叠率
    public float foldedRate;


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // ValueAnimator.ofFloat gives Float values; anything else is ignored.
        Object value = animation.getAnimatedValue();
        if (value instanceof Float) {
            setFoldRate((Float) value);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        // Every child starts at x 0 and the first at y 0; this view's own padding is not applied.
        int childLeft = 0, childTop = 0;

        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);
            child.layout(childLeft, childTop,
                    childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            // child.layout has just run, so getHeight equals the measured height. For heights of
            // 100, padding 10 and a rate of 0.5, the tops are 0, 55 and 110.
            childTop += ((int) ((child.getHeight() + childPadding) * foldRate));

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();

        int parentWidth = 0;
        int childTop = 0;
        int parentHeight = 0;
        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // The child specs come straight from this view's specs with no padding or margins
            // subtracted.
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, params.width),
                    getChildMeasureSpec(heightMeasureSpec, 0, params.height));

            parentWidth = Math.max(child.getMeasuredWidth(), parentWidth);
            // The height is the lowest bottom edge of any child, which matters when the rate is
            // low enough that an earlier, taller child reaches past later ones.
            parentHeight = Math.max(child.getMeasuredHeight() + childTop, parentHeight);
            // Mirrors the step in onLayout so the measured height reaches the bottom of the last
            // child, using the height just measured.
            childTop += ((int) ((child.getMeasuredHeight() + childPadding) * foldRate));
        }


        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With UNSPECIFIED neither switch changes anything, so the content size is kept.
        switch (widthMode) {
            case MeasureSpec.EXACTLY: {
                parentWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            }

            case MeasureSpec.AT_MOST: {
                // AT_MOST caps the content size at the given size; EXACTLY replaces it.
                parentWidth = Math.min(parentWidth, MeasureSpec.getSize(widthMeasureSpec));
                break;
            }
        }


        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (heightMode) {

            case MeasureSpec.EXACTLY: {
                parentHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
            }

            case MeasureSpec.AT_MOST: {
                parentHeight = Math.min(parentHeight, MeasureSpec.getSize(heightMeasureSpec));
                break;
            }
        }


        setMeasuredDimension(parentWidth, parentHeight);

    }

    public void setChildPadding(int childPadding) {
        this.childPadding = childPadding;
        // A new layout pass is needed because onMeasure and onLayout read childPadding.
        requestLayout();

    }

    public void setFold(boolean fold) {
        // Calls that repeat the current state start no animation.
        if (folded == fold) {
            return;
        }
        this.folded = fold;

        // Starting from the current foldRate lets a reversal halfway through continue from where
        // the children are now.
        ValueAnimator animator = ValueAnimator.ofFloat(foldRate, folded ? foldedRate : 1f);
        animator.setDuration(200L);
        // The view itself is the listener, so every frame goes through onAnimationUpdate into
        // setFoldRate.
        animator.addUpdateListener(this);
        animator.start();

    }

    public void setFoldRate(float rate) {
        this.foldRate = rate;
        requestLayout();
    }

    protected FoldLayout() {
        super(null);
    }
}
