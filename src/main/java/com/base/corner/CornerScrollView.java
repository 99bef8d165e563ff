/*
 * A ScrollView with rounded corners. No constructor reads corner attributes, so all radii are 0
 * until setCornerRadius. The rounded path is built over the scrolled visible area, so the clip
 * stays on the viewport while content moves. draw clips and sets drawnClip. dispatchDraw clips
 * only when it runs on its own, then clears the flag.
 */
package com.base.corner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.base.CornerHelper;

/**
 * 自定义圆角布局
 */
public class CornerScrollView extends ScrollView implements Corner {
    /**
     * Radii in pixels, set only through setCornerRadius in this class.
     */
    public float topRight = 0;
    public float bottomRight = 0;
    public float topLeft = 0;
    public float bottomLeft = 0;
    public RectF rect;
    public float radii[];
    public Path path;
    public boolean drawnClip = false;

    /**
     * Stores the radii, lets CornerHelper pick outline or path clipping, and requests a redraw.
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
        // When draw already clipped this frame, this pass only clears the flag.
        if (!drawnClip && (topLeft != 0 || topRight != 0 || bottomRight != 0 || bottomLeft != 0) && getWidth() != 0 && getHeight() != 0) {
            if (rect == null) {
                rect = new RectF();
            }
            // Tracks scrolling. Example: scrollY 300 with height 500 gives a rect from y 300 to
            // 800, the part of the content on screen.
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
            // Example: 16, 16, 0, 0 give {16,16,16,16,0,0,0,0}, rounding the top edge only.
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
            // Stops a second clip in the dispatchDraw called by super.draw.
            drawnClip = true;
        }
        super.draw(canvas);
    }

    /**
     * Passes a null Context to the superclass.
     */
    protected CornerScrollView() {
        super(null);
    }

    public CornerScrollView(Context context) {
        super(context);
    }

    public CornerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
