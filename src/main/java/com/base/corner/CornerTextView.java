/*
 * An AppCompatTextView with rounded corners. The attribute constructor reads radii from XML; the
 * one-argument constructor leaves them at 0. Equal radii clip through the outline. Otherwise draw
 * clips a rounded path of the visible area before the text is drawn, and drawnClip tells the
 * nested dispatchDraw the frame is already clipped.
 */
package com.base.corner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.base.CornerHelper;

/**
 * 自定义圆角TextView
 */
public class CornerTextView extends AppCompatTextView implements Corner {
    /**
     * Radii in pixels. While all are 0, no path is built.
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
     * Reads no attributes, so rounding waits for setCornerRadius.
     */
    public CornerTextView(Context context) {
        super(context);
    }

    public CornerTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        CornerHelper.readCornerAttributes(this, context, attrs);
    }


    /**
     * Fields first, then applyCorners switches routes and postInvalidate redraws with the new
     * values.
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
        // Clips only when dispatchDraw runs without a clipping draw. The flag is cleared
        // afterwards.
        if (!drawnClip && (topLeft != 0 || topRight != 0 || bottomRight != 0 || bottomLeft != 0) && getWidth() != 0 && getHeight() != 0) {
            if (rect == null) {
                rect = new RectF();
            }
            // Offset by scroll so the clip follows the visible area. Example: scrollX 30 with
            // width 200 covers x 30 to 230.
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
            // Example: 4, 8, 4, 8 give {4,4,8,8,4,4,8,8}. The radii differ, so the path clip
            // applies.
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
            // Set before super.draw so the nested dispatchDraw sees this frame as clipped.
            drawnClip = true;
        }

        super.draw(canvas);
    }

}
