/*
 * Views that take four corner radii, in clockwise order from top-left. Both default methods
 * forward to setCornerRadius unchanged.
 */
package com.base.corner;

public interface Corner {


    /**
     * 目前圆角有cliparea、outline两种方式，根据具体不同情况动态切换
     * 此方法用于调置圆角，在开发的过程中可以随时通过此方法修改圆角
     */
    void setCornerRadius(float radiusTopLeft, float radiusTopRight, float radiusBottomRight, float radiusBottomLeft);

    /** The names the app calls. */
    default void setCorners(float radiusTopLeft, float radiusTopRight, float radiusBottomRight, float radiusBottomLeft) {
        setCornerRadius(radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft);
    }

    /**
     * Same forwarding as setCorners, under a second name with the same argument order.
     */
    default void setCorner(float radiusTopLeft, float radiusTopRight, float radiusBottomRight, float radiusBottomLeft) {
        setCornerRadius(radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft);
    }
}
