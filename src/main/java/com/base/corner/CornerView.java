/*
 * Renders a View through a rounded-rectangle path that covers its visible area, with its own
 * radius for each corner. setCornerRadius stores the radii and schedules a redraw. draw builds the
 * path, hands it with the canvas to CornerHelper.clipCanvas and sets clipApplied, so the
 * dispatchDraw that super.draw reaches skips building it again. dispatchDraw builds the path
 * itself only when the flag is false, then clears the flag for the next frame.
 */
package com.base.corner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.base.CornerHelper;

/**
 * 实现View的圆角裁剪
 */
public class CornerView extends View implements Corner {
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

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Arguments run clockwise from top-left, unlike the field order. postInvalidate queues a
        // redraw so draw picks up the new radii, and unlike invalidate it may be called off the UI
        // thread.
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
            // When all radii are zero the corners are square, so no path is built and the children
            // are drawn without one.
            if (topLeftRadius != 0 || topRightRadius != 0 || bottomRightRadius != 0 || bottomLeftRadius != 0) {
                if (getWidth() == 0 || getHeight() == 0) {
                    //未初始化
                } else {
                    if (rect == null) {
                        rect = new RectF();
                    }
                    // The canvas is already translated by the scroll offset, so the visible area
                    // starts at scrollX/scrollY; with scrollX 100 and width 300 the rect spans 100
                    // to 400.
                    rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());

                    if (radii == null) {
                        radii = new float[8];
                    }
                    // addRoundRect reads an x and a y radius per corner, in the order top-left,
                    // top-right, bottom-right, bottom-left. Equal pairs give circular corners:
                    // topLeft 12 sets indexes 0 and 1 to 12.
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
        clipApplied = false;
    }

    @Override
    public void draw(Canvas canvas) {
        //在这里裁切并做标记,避免dispatchDraw()重复裁切
        if (topLeftRadius != 0 || topRightRadius != 0 || bottomRightRadius != 0 || bottomLeftRadius != 0) {
            // Before layout the size is zero, so no path is built and this frame draws as usual.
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
                // reset drops the previous frame's contour; without it, rectangles from earlier
                // frames would pile up in the reused path.
                clipPath.reset();

                clipPath.addRoundRect(rect, radii, Path.Direction.CW);

                CornerHelper.clipCanvas(this, canvas, clipPath);
                clipApplied = true;
            }
        }
        super.draw(canvas);
    }

}
