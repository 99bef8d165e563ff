/*
 * Abstract ViewGroup base that passes a per-corner rounded-rectangle path, matching its visible
 * area, to CornerHelper.clipCanvas before its children are drawn; subclasses still supply the
 * layout. draw and dispatchDraw share the rect, radii and clipPath fields and coordinate through
 * clipApplied. draw sets the flag after handing the path over, and dispatchDraw skips its own copy
 * of the work while the flag is set, then clears it once the children are drawn.
 */
package com.base.corner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.base.CornerHelper;

/**
 * 实现ViewGroup的圆角裁剪
 */
public abstract class CornerViewGroup extends ViewGroup implements Corner {

    /**
     * 圆角半径: 四个角
     */
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;

    /**
     * 用于标识canvas是否被裁切过
     */
    public boolean clipApplied;

    public RectF rect;
    public float[] radii;
    public Path clipPath;

    @Override
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // The fields are written before applyCorners and postInvalidate, so the next draw already
        // sees the new radii. Passing all zeros turns the path off.
        topLeftRadius = topLeft;
        topRightRadius = topRight;
        bottomRightRadius = bottomRight;
        bottomLeftRadius = bottomLeft;
        CornerHelper.applyCorners(this, topLeft, topRight, bottomRight, bottomLeft);
        postInvalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        //draw()中未裁切过时,在这里裁切
        if (!clipApplied) {
            // This branch is reached with the flag false when the framework calls dispatchDraw
            // without draw, as it can for a ViewGroup that draws nothing itself. The path is then
            // built here instead.
            if (topLeftRadius != 0 || topRightRadius != 0 || bottomRightRadius != 0 || bottomLeftRadius != 0) {
                if (getWidth() == 0 || getHeight() == 0) {
                    //未初始化
                } else {
                    // rect, radii and clipPath are created once and reused, which keeps allocation
                    // out of each frame.
                    if (null == rect) {
                        rect = new RectF();
                    }
                    rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());

                    if (null == radii) {
                        radii = new float[8];
                    }
                    // Each corner needs an x and a y radius, and copying one value into both keeps
                    // the corner circular: bottomRight 8 fills indexes 4 and 5.
                    radii[0] = topLeftRadius;
                    radii[1] = topLeftRadius;
                    radii[2] = topRightRadius;
                    radii[3] = topRightRadius;
                    radii[4] = bottomRightRadius;
                    radii[5] = bottomRightRadius;
                    radii[6] = bottomLeftRadius;
                    radii[7] = bottomLeftRadius;

                    if (null == clipPath) {
                        clipPath = new Path();
                    }
                    clipPath.reset();

                    clipPath.addRoundRect(rect, radii, Path.Direction.CW);
                    CornerHelper.clipCanvas(this, canvas, clipPath);
                }
            }
        }
        super.dispatchDraw(canvas);
        // The flag is cleared after the children are drawn so every frame starts unmarked. A stale
        // true would make the next direct dispatchDraw skip the path.
        clipApplied = false;
    }

    @Override
    public void draw(Canvas canvas) {
        //在这里裁切并做标记,避免dispatchDraw()重复裁切
        if (topLeftRadius != 0 || topRightRadius != 0 || bottomRightRadius != 0 || bottomLeftRadius != 0) {
            if (getWidth() == 0 || getHeight() == 0) {
                //未初始化
            } else {
                if (null == rect) {
                    rect = new RectF();
                }
                rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
                if (null == radii) {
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
                if (null == clipPath) {
                    clipPath = new Path();
                }
                clipPath.reset();
                clipPath.addRoundRect(rect, radii, Path.Direction.CW);
                CornerHelper.clipCanvas(this, canvas, clipPath);
                clipApplied = true;
            }
        }
        super.draw(canvas);

    }

    protected CornerViewGroup() {
        super(null);
    }

    protected CornerViewGroup(Context context) {
        super(context);
    }

    protected CornerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
