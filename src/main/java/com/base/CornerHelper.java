/*
 * Rounds a view's corners in one of two ways, chosen by the radii. When all four radii are equal,
 * applyCorners wraps the view's current outline provider in a CornerViewOutlineProvider and turns
 * on outline clipping. For any other mix it restores the wrapped provider, and the view's draw and
 * dispatchDraw clip a rounded path instead. clipCanvas checks which provider is installed, so the
 * path clip runs only while the outline route is off. readCornerAttributes feeds XML values into
 * the same path through Corner.setCornerRadius.
 */
package com.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.base.corner.Corner;
import com.base.corner.R;

/**
 * 圆角辅助类
 */
public class CornerHelper {
    public static Paint paint = new Paint();

    static {
        paint.setAntiAlias(true);
    }

    /**
     * Views that are not a View are ignored. While a CornerViewOutlineProvider is installed, the
     * outline already rounds the view, so the path clip is skipped.
     */
    public static void clipCanvas(Corner corner, Canvas canvas, Path path) {
        if (!(corner instanceof View)) {
            return;
        }
        if (!(((View) corner).getOutlineProvider() instanceof CornerViewOutlineProvider)) {
            canvas.clipPath(path);
        }

    }

    /**
     * Each corner falls back to the shared corner attribute, and that falls back to 0. Example:
     * corner=8 and corner_right_bottom=16 give 8, 8, 8, 16, passed in top-left, top-right,
     * bottom-right, bottom-left order. When all four are 0, setCornerRadius is not called.
     */
    public static void readCornerAttributes(Corner corner, Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.corner_view);
        float corner_radius = t.getDimension(R.styleable.corner_view_corner, 0);
        float corner_radius_tl = t.getDimension(R.styleable.corner_view_corner_left_top, corner_radius);
        float corner_radius_bl = t.getDimension(R.styleable.corner_view_corner_left_bottom, corner_radius);
        float corner_radius_tr = t.getDimension(R.styleable.corner_view_corner_right_top, corner_radius);
        float corner_radius_br = t.getDimension(R.styleable.corner_view_corner_right_bottom, corner_radius);

        t.recycle();
        if (corner_radius_tl != 0 || corner_radius_bl != 0 || corner_radius_tr != 0 || corner_radius_br != 0) {
            corner.setCornerRadius(corner_radius_tl, corner_radius_tr, corner_radius_br,
                    corner_radius_bl);
        }
    }

    public static void applyCorners(Corner corner, float radiusTopLeft, float radiusTopRight, float radiusBottomRight, float radiusBottomLeft) {
        if (!(corner instanceof View)) {
            return;
        }
        View view = (View) corner;

        ViewOutlineProvider outlineProvider = view.getOutlineProvider();
        // Equal radii, including all zero, take the outline route. In the other branch a view that
        // never had the outline route is left unchanged.
        if (radiusTopLeft == radiusTopRight && radiusTopLeft == radiusBottomLeft && radiusTopLeft == radiusBottomRight) {
            //四个角半径一致的时候生效
            if (outlineProvider instanceof CornerViewOutlineProvider) {
                ((CornerViewOutlineProvider) outlineProvider).setRadius(radiusTopLeft);
            } else {
                CornerViewOutlineProvider cornerViewOutlineProvider = new CornerViewOutlineProvider();
                cornerViewOutlineProvider.setRadius(radiusTopLeft);
                // The provider found on the view, which may be null, is kept so the else branch
                // can put it back.
                cornerViewOutlineProvider.setDelegate(outlineProvider);
                view.setOutlineProvider(cornerViewOutlineProvider);
            }
            view.setClipToOutline(true);
            view.invalidateOutline();
        } else {
            if (outlineProvider instanceof CornerViewOutlineProvider) {
                //如果之前的圆角相等，四个角改成不相等的情况，恢复之前的
                //如果之前的圆角不相等，四个角改变不相等的情况，那么是轮询onDraw
                //如果之前的圆角相等，之后圆角也相等，那么轮询ViewOutline
                view.setOutlineProvider(((CornerViewOutlineProvider) outlineProvider).delegate);
                view.setClipToOutline(false);
                view.invalidateOutline();
            }

        }
    }


    public static class CornerViewOutlineProvider extends ViewOutlineProvider {
        public float radius;
        public ViewOutlineProvider delegate;

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setDelegate(ViewOutlineProvider delegate) {
            this.delegate = delegate;
        }

        /**
         * The delegate fills the outline first. When width, height and radius are all nonzero, a
         * round rect over the full bounds replaces it. Example: a 200x100 view with radius 12
         * gives setRoundRect(0, 0, 200, 100, 12).
         */
        @Override
        public void getOutline(View view, Outline outline) {
            if (delegate != null) {
                delegate.getOutline(view, outline);
            }
            int width = view.getWidth();
            int height = view.getHeight();
            if (width != 0 && height != 0 && radius != 0) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        }
    }
}
