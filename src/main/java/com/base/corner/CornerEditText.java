/*
 * An AppCompatEditText with rounded corners, taken from XML attributes at construction or from
 * setCornerRadius later. draw builds a rounded path over the visible area and has CornerHelper
 * clip to it. It sets drawnClip so the dispatchDraw reached through super.draw does not clip
 * again.
 */
package com.base.corner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.base.CornerHelper;

/**
 * 自定义圆角EditText
 */
public class CornerEditText extends AppCompatEditText implements Corner {
    /**
     * Radii in pixels. While all four are 0, neither draw method builds a path.
     */
    public float topRight = 0;
    public float bottomRight = 0;
    public float topLeft = 0;
    public float bottomLeft = 0;
    public RectF rect;
    public float radii[];
    public Path path;
    public boolean drawnClip = false;

    public CornerEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        CornerHelper.readCornerAttributes(this, context, attrs);
    }

    /**
     * Fields are stored before applyCorners, so the redraw requested by postInvalidate uses the
     * new radii.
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

        // Clips here only when no draw pass already did so for this frame. The flag is cleared
        // afterwards, so the next frame starts over.
        if (!drawnClip && (topLeft != 0 || topRight != 0 || bottomRight != 0 || bottomLeft != 0) && getWidth() != 0 && getHeight() != 0) {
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
            // Offset by scroll so the rect covers the visible area. Example: scrollY 40 with
            // height 100 spans y 40 to 140.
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
            path.addRoundRect(rect, radii, Path.Direction.CW);
            CornerHelper.clipCanvas(this, canvas, path);
            // The clip stays on the canvas through super.draw, so the nested dispatchDraw can skip
            // it.
            drawnClip = true;
        }
        super.draw(canvas);
    }
}
