package com.base.framework.view.dot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

/**
 * <p>
 * Description 未读消息红点控件
 * <p>
 */
public class DotView extends View {


    public Point centerPoint;

    public String msg;
    public boolean hint;

    public int dotPadding;
    public int fillColor;
    public int lineColor;
    public int strokeWidth;
    public int radius;
    public int cornerRadius;
    public int dotSize;
    public boolean alignTopWithTarget;

    public Paint paint;
    public RectF dotBounds;
    public Rect textBounds;

    public DotView(Context context) {
        super(context);
    }

    /**
     * Shifts the rect back inside the view bounds, shrinking it if it is larger than the view.
     */
    public final void clampRectToView(RectF rectF) {
        if (rectF.left < 0) {
            float moveRightBy = 0 - rectF.left;
            rectF.left = 0;
            rectF.right = Math.min(getWidth(), rectF.right + moveRightBy);
        }
        if (rectF.right > getWidth()) {
            float moveLeftBy = rectF.right - getWidth();
            rectF.left = Math.max(0, rectF.left - moveLeftBy);
            rectF.right = getWidth();
        }
        if (rectF.top < 0) {
            float moveDownBy = 0 - rectF.top;
            rectF.top = 0;
            rectF.bottom = Math.min(getHeight(), rectF.bottom + moveDownBy);
        }
        if (rectF.bottom > getHeight()) {
            float moveUpBy = rectF.bottom - getHeight();
            rectF.top = Math.max(0, rectF.top - moveUpBy);
            rectF.bottom = getHeight();
        }
        Log.d("DotView", "processRectF: " + rectF);
        Log.d("DotView", "processRectF:  height:" + getHeight());

    }

    public Point getCenterPoint() {
        return centerPoint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (centerPoint == null || (TextUtils.isEmpty(msg) && !hint)) {
            return;
        }

        if (!TextUtils.isEmpty(msg)) {

            paint.getTextBounds(msg, 0, msg.length(), textBounds);

            int contentWidth = textBounds.width() + dotPadding * 2;
            int contentHeight = dotSize + dotPadding * 2;
            int w = Math.max(contentWidth, contentHeight);

            dotBounds.left = centerPoint.x - (w >> 1);
            dotBounds.top = centerPoint.y - (alignTopWithTarget ? 0 : (contentHeight >> 1));
            dotBounds.right = centerPoint.x + (w >> 1);
            dotBounds.bottom = centerPoint.y + (alignTopWithTarget ? (contentHeight >> 1) * 2 : (contentHeight >> 1));

            Log.d("DotView", "onDraw: dotBg:" + dotBounds);
            clampRectToView(dotBounds);

            //draw msg border and fill
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(dotBounds, cornerRadius, cornerRadius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawRoundRect(dotBounds, cornerRadius - strokeWidth, cornerRadius - strokeWidth, paint);

            //draw msg text
            paint.setColor(lineColor);
            canvas.drawText(msg, 0, msg.length(), (dotBounds.left + dotBounds.right) / 2, dotBounds.bottom - dotPadding - paint.getFontMetrics().descent / 2, paint);

        } else if (hint) {

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(lineColor);
            canvas.drawCircle(centerPoint.x, centerPoint.y, radius, paint);

        }
    }

    public void setAlignTopWithTarget(boolean alignTopWithTarget) {
        this.alignTopWithTarget = alignTopWithTarget;
    }

    public void setCenterPoint(Point centerPoint) {
        this.centerPoint = centerPoint;
        postInvalidate();
    }


    public void setDotPadding(int dotPadding) {
        this.dotPadding = dotPadding;
    }

    public void setHint(boolean hint) {
        this.hint = hint;
        postInvalidate();
    }


    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setMsg(String msg) {
        this.msg = msg;
        postInvalidate();
    }

}
