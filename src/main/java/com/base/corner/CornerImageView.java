/*
 * An AppCompatImageView with rounded corners. The attribute constructor reads radii from XML; the
 * one-argument constructor leaves all four at 0 until setCornerRadius runs. Equal radii are
 * clipped through the view outline. Otherwise draw clips a rounded path over the visible area, and
 * drawnClip stops the dispatchDraw inside super.draw from clipping a second time.
 */
package com.base.corner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.base.CornerHelper;

public class CornerImageView extends AppCompatImageView implements Corner {
    /**
     * Radii in pixels. A 0 in all four disables the path clip.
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
     * Reads no attributes, so no rounding until setCornerRadius is called.
     */
    public CornerImageView(@NonNull Context context) {
        super(context);
    }

    public CornerImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        CornerHelper.readCornerAttributes(this, context, attrs);
    }

    /**
     * Stores the radii, lets CornerHelper switch between the outline and path routes, and requests
     * a redraw.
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
        // Clipping here covers a dispatchDraw that runs without draw. After super.dispatchDraw the
        // flag goes back to false.
        if ((topLeft != 0 || topRight != 0 || bottomRight != 0 || bottomLeft != 0) && getWidth() != 0 && getHeight() != 0 && !drawnClip) {
            if (rect == null) {
                rect = new RectF();
            }
            // The rect uses the scroll position, so with scrollX 20 and width 100 it spans x 20 to
            // 120.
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
            // Example: top-left 12 with the rest 0 gives {12,12,0,0,0,0,0,0}, rounding only the
            // top-left corner.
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
            // Marks this frame as clipped before the superclass draws.
            drawnClip = true;
        }
        super.draw(canvas);
    }
}
