package com.base.framework.view.dot;

import android.graphics.Point;
import android.view.View;

import com.base.framework.R;

/**
 * 封装view的dot view
 */
public class DotWrapper {

    public static final int WRAP_ID = R.id.wrap;

    public DotView dotView;
    public View anchor;


    public static DotView getDotView(DotWrapper dotWrapper) {
        return dotWrapper.dotView;
    }

    public final void ensureCenterPoint() {
        if (anchor != null && dotView != null) {
            Point point = dotView.getCenterPoint();
            if (point == null || (point.x == 0 && point.y == 0)) {
                Point centerPoint = new Point(anchor.getRight(), anchor.getTop());
                dotView.setCenterPoint(centerPoint);
            }
        }
    }


    public static void refresh(DotWrapper dotWrapper) {
        dotWrapper.ensureCenterPoint();
    }

}
