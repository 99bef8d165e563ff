/*
 * A FrameLayout whose children and background are clipped to rounded corners. Corner values come
 * from attributes or setCornerRadius. draw clips first and sets drawnClip. dispatchDraw clips only
 * when it runs without that preceding draw, then resets the flag for the next frame.
 */
package com.base.corner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.CornerHelper;

/**
 * 自定义圆角布局
 */
public class CornerFrameLayout extends FrameLayout implements Corner {
    /**
     * Corner radii in pixels, stored by setCornerRadius and read on every frame.
     */
    public float topRight = 0;
    public float bottomRight = 0;
    public float topLeft = 0;
    public float bottomLeft = 0;
    /**
     * Created once on first use and reused on later frames.
     */
    public RectF rect;
    public float radii[];
    public Path path;
    public boolean drawnClip = false;

    public CornerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        CornerHelper.readCornerAttributes(this, context, attrs);
    }

    /**
     * applyCorners picks outline clipping for equal radii. postInvalidate makes the next frame
     * rebuild the path from these fields.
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
        // The drawnClip check keeps a frame from clipping twice when draw has already run.
        if ((topLeft != 0 || topRight != 0 || bottomRight != 0 || bottomLeft != 0) && getWidth() != 0 && getHeight() != 0 && !drawnClip) {
            if (rect == null) {
                rect = new RectF();
            }
            rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
            if (radii == null) {
                radii = new float[8];
            }
            // Each corner gets an equal x and y radius. Example: radii 8, 0, 16, 0 fill the array
            // as {8,8,0,0,16,16,0,0}.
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
            // Set before super.draw, which reaches dispatchDraw within the same call.
            drawnClip = true;
        }
        super.draw(canvas);
    }
}
