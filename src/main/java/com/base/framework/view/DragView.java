/*
 * Draws an arrow icon, rotated about its own center, and then a text label to its right;
 * HLoadMoreWrapperView drives it through setStatus as a drag crosses its threshold. Status 0 and
 * status 1 each pick a label and a target angle. onDraw moves the current rotation toward that
 * angle by 30 degrees per frame and invalidates again until the two are equal. onSizeChanged must
 * run before the first draw because it builds dstRect, and icon, srcRect, paint, textPaint and the
 * size fields are assigned from outside.
 */
package com.base.framework.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import androidx.annotation.IntRange;

/**
 * 拖拽加载更多控件
 */
public class DragView extends View {

    public Paint paint;
    public TextPaint textPaint;

    public String text;
    public StaticLayout layout;

    //左侧间距
    public int leftMargin;
    //icon大小
    public int iconSize;
    //icon和文字间距
    public int gap;
    //文字宽度
    public int textWidth;


    public Bitmap icon;
    public Rect srcRect;
    public Rect dstRect;

    public int status;

    /**
     * Current icon angle in degrees; it chases targetRotation one step per drawn frame.
     */
    public float rotation;

    public float targetRotation;


    /**
     * Needs icon and dstRect already set. dstRect comes from onSizeChanged; layout comes from
     * setStatus, which is called here for the current status if layout is still missing.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout == null) {
            setStatus(status);
        }

        //绘制图标
        canvas.save();
        // The shift binds more loosely than the addition, so each argument is the midpoint of
        // dstRect and the icon turns about its own center.
        canvas.rotate(rotation, dstRect.left + dstRect.right >> 1, dstRect.top + dstRect.bottom >> 1);
        canvas.drawBitmap(icon, srcRect, dstRect, paint);
        canvas.restore();

        //绘制文字
        canvas.translate(
                leftMargin + iconSize + gap,
                getHeight() - layout.getHeight() >> 1
        );

        // The translate before this call puts the text origin after the left margin, icon and gap,
        // centered vertically. It is not restored because nothing else is drawn afterwards.
        layout.draw(canvas);

        if (rotation != targetRotation) {
            if (rotation > targetRotation) {
                // Going from 0 to 180 this gives 30, 60, …, 180, six frames; going back gives 150
                // down to 0. An exact match depends on the target differing from the start by a
                // multiple of 30.
                rotation -= 30;
            } else {
                rotation += 30;
            }
            rotation %= 360;
            invalidate();

        }

    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The icon square sits leftMargin from the left, centered vertically: a height of 100 with
        // iconSize 40 gives a top of 30 and a bottom of 70.
        dstRect = new Rect(leftMargin,
                (getHeight() - iconSize) / 2,
                leftMargin + iconSize,
                (getHeight() - iconSize) / 2 + iconSize
        );
    }

    public void setStatus(@IntRange int status) {
        // Nothing is rebuilt when the status is unchanged, unless no layout exists yet, which is
        // the case onDraw relies on.
        if (this.status == status && layout != null) {
            return;
        }

        this.status = status;

        // Only 0 and 1 build a layout; any other value just stores the status.
        switch (status) {
            case 0: {

                text = "左滑查看更多";
                // The StaticLayout wraps the text to textWidth, so textWidth must be set before
                // the first status change.
                layout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
                targetRotation = 0;
                break;
            }

            case 1: {
                text = "释放查看更多";

                layout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
                targetRotation = 180;
                break;
            }

        }

        postInvalidate();
    }

    protected DragView() {
        super(null);
    }
}
