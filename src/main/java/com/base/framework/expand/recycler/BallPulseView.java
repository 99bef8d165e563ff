/*
 * Draws three dots side by side at the view's centre. startAnimation drives a repeating 0-to-1
 * animator whose updates store phase and redraw, and onDraw reads phase to size each dot while the
 * animator runs. stopAnimation cancels it and resets phase, after which the dots are drawn at full
 * size in normalColor.
 */
package com.base.framework.expand.recycler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 三个跳动的小球: drawn in the normal colour, and pulsing in the animating colour while animated.
 */
public class BallPulseView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int normalColor = 0xFFEEEEEE;
    public int animatingColor = 0xFF999999;
    public ValueAnimator animator;
    public float phase;

    public BallPulseView(Context context) {
        super(context);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setAnimatingColor(int color) {
        animatingColor = color;
        invalidate();
    }

    public void startAnimation() {
        if (animator == null) {
            // Created on the first call and reused; later calls start it only if it isn't already
            // started.
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(750);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> {
                phase = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        if (!animator.isStarted()) animator.start();
    }

    public void stopAnimation() {
        if (animator != null) animator.cancel();
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean animating = animator != null && animator.isRunning();
        paint.setColor(animating ? animatingColor : normalColor);
        // The radius is 4dp in pixels and centres are 3 radii apart, so at density 2 the dots sit
        // at cx-24, cx and cx+24 with radius 8.
        float radius = 4 * getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Each ball's scale follows the phase a third of a cycle after the previous ball.
        for (int i = 0; i < 3; i++) {
            // Scale runs from 0.3 to 1: at phase 0, ball 0 gets 0.3 and ball 1 gets
            // 0.3+0.7*sin(pi/3), about 0.91.
            float scale = animating ? 0.3f + 0.7f * (float) Math.abs(Math.sin(Math.PI * (phase + i / 3f))) : 1f;
            canvas.drawCircle(cx + (i - 1) * radius * 3, cy, radius * scale, paint);
        }
    }
}
