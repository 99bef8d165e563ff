package com.adtroop.gothrough;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the screen helpers of the adtroop ad SDK (not served): sizes come from the
 * context's display metrics.
 */
public class UIUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    public static int getScreenWidthInPx(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeightInPx(Context context) {
        return getScreenHeight(context);
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
