/*
 * A LinearLayout with rounded corners, read from XML attributes or set through setCornerRadius.
 * With unequal radii, draw clips a rounded path of the visible area, and the nested dispatchDraw
 * sees drawnClip and skips its own clip. A dispatchDraw without a draw clips by itself. Equal
 * radii go through the outline, and CornerHelper.clipCanvas then skips the path.
 */
package com.base.corner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.CornerHelper;

/**
 * 自定义圆角布局
 */
public class CornerLinearLayout extends LinearLayout implements Corner {
    /**
     * Pixel radii, all 0 until attributes or setCornerRadius set them.
     */
    public float topRight = 0;
    public float bottomRight = 0;
    public float topLeft = 0;
    public float bottomLeft = 0;
    /**
     * Lazily created drawing objects, reused on each frame.
     */
    public RectF rect;
    public float radii[];
    public Path path;
    public boolean drawnClip = false;

    public CornerLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        CornerHelper.readCornerAttributes(this, context, attrs);
    }

    /**
     * Values are stored first so both draw methods see them. postInvalidate schedules the frame
     * that applies them.
     */
    @Override
    public void setCornerRadius(float radiusTopLeft, float radiusTopRight, float radiusBottomRight, float radiusBottomLeft) {
        topLeft = radiusTopLeft;
        topRight = radiusTopRight;
        bottomRight = radiusBottomRight;
        bottomLeft = radiusBottomLeft;
        CornerHelper.applyCorners(this, radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft);
        postInvalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Skips when draw already clipped this frame. Zero size or all-zero radii also skip.
        if ((topLeft != 0 || topRight != 0 || bottomRight != 0 || bottomLeft != 0) && getWidth() != 0 && getHeight() != 0 && !drawnClip) {
            if (rect == null) {
                rect = new RectF();
            }
            rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
            if (radii == null) {
                radii = new float[8];
            }
            radii[0] = radii[1] = topLeft;
            radii[2] = radii[3] = topRight;
            radii[4] = radii[5] = bottomRight;
            radii[6] = radii[7] = bottomLeft;
            if (path == null) {
                path = new Path();
            }
            path.reset();
            //圆角的数组是根据radius x,y确定的，这里radii是多少就是x,y都是多少
            path.addRoundRect(rect, radii, Path.Direction.CW);

            CornerHelper.clipCanvas(this, canvas, path);
        }

        super.dispatchDraw(canvas);
        drawnClip = false;
    }

    @Override
    public void draw(Canvas canvas) {
        if ((topLeft != 0 || topRight != 0 || bottomRight != 0 || bottomLeft != 0) && getWidth() != 0 && getHeight() != 0) {
            if (rect == null) {
                rect = new RectF();
            }
            rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
            if (radii == null) {
                radii = new float[8];
            }
            // Each x,y pair uses one radius. Example: 10, 10, 0, 0 round only the two top corners.
            radii[0] = radii[1] = topLeft;
            radii[2] = radii[3] = topRight;
            radii[4] = radii[5] = bottomRight;
            radii[6] = radii[7] = bottomLeft;
            if (path == null) {
                path = new Path();
            }
            path.reset();
            //圆角的数组是根据radius x,y确定的，这里radii是多少就是x,y都是多少
            path.addRoundRect(rect, radii, Path.Direction.CW);
            CornerHelper.clipCanvas(this, canvas, path);
            // super.draw calls dispatchDraw, which reads this flag and then clears it.
            drawnClip = true;
        }
        super.draw(canvas);
    }

}
