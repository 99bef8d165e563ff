/*
 * Applies the same rounded-corner path logic as the plain View variant, here to a ViewPager and
 * its pages. setCornerRadius stores the radii and schedules a redraw. draw builds the path, passes
 * it with the canvas to CornerHelper.clipCanvas and marks clipApplied so the nested dispatchDraw
 * does not repeat the work. dispatchDraw builds the path only when the flag is unset, and clears
 * the flag afterwards.
 */
package com.base.corner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.base.CornerHelper;

public class CornerViewPager extends ViewPager implements Corner {

    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;
    /**
     *
     * 用于标识canvas是否被裁切过
     */
    public boolean clipApplied;

    public RectF rect;
    public float[] radii;
    public Path clipPath;

    public CornerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        topLeftRadius = topLeft;
        topRightRadius = topRight;
        bottomRightRadius = bottomRight;
        bottomLeftRadius = bottomLeft;
        CornerHelper.applyCorners(this, topLeft, topRight, bottomRight, bottomLeft);
        postInvalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (!clipApplied) {
            // Zero radii on every corner skip the path entirely, and so does a zero width or
            // height before layout.
            if (topLeftRadius != 0 || topRightRadius != 0 || bottomRightRadius != 0 || bottomLeftRadius != 0) {
                if (getWidth() == 0 || getHeight() == 0) {
                    //未初始化
                } else {
                    if (rect == null) {
                        rect = new RectF();
                    }
                    // ViewPager moves between pages by scrolling, so scrollX grows with the page
                    // index. With width 1080 on the third page, scrollX is 2160 and the rect spans
                    // 2160 to 3240, which keeps the corners on the page in view.
                    rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
                    if (radii == null) {
                        radii = new float[8];
                    }
                    radii[0] = topLeftRadius;
                    radii[1] = topLeftRadius;
                    radii[2] = topRightRadius;
                    radii[3] = topRightRadius;
                    radii[4] = bottomRightRadius;
                    radii[5] = bottomRightRadius;
                    radii[6] = bottomLeftRadius;
                    radii[7] = bottomLeftRadius;
                    if (clipPath == null) {
                        clipPath = new Path();
                    }
                    clipPath.reset();
                    clipPath.addRoundRect(rect, radii, Path.Direction.CW);
                    CornerHelper.clipCanvas(this, canvas, clipPath);
                }
            }
        }
        super.dispatchDraw(canvas);
        // The flag is reset after super.dispatchDraw, so the next frame is judged afresh.
        clipApplied = false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (topLeftRadius != 0 || topRightRadius != 0 || bottomRightRadius != 0 || bottomLeftRadius != 0) {
            if (getWidth() == 0 || getHeight() == 0) {
                //未初始化
            } else {
                if (rect == null) {
                    rect = new RectF();
                }
                rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
                if (radii == null) {
                    radii = new float[8];
                }
                // Radii are written as x/y pairs, clockwise from top-left, which is the layout
                // addRoundRect expects.
                radii[0] = topLeftRadius;
                radii[1] = topLeftRadius;
                radii[2] = topRightRadius;
                radii[3] = topRightRadius;
                radii[4] = bottomRightRadius;
                radii[5] = bottomRightRadius;
                radii[6] = bottomLeftRadius;
                radii[7] = bottomLeftRadius;
                if (clipPath == null) {
                    clipPath = new Path();
                }
                clipPath.reset();
                clipPath.addRoundRect(rect, radii, Path.Direction.CW);
                CornerHelper.clipCanvas(this, canvas, clipPath);
                // The flag is set only after a path was handed over; when the radii are zero or
                // the size is unknown it stays false.
                clipApplied = true;
            }
        }
        super.draw(canvas);
    }

}
