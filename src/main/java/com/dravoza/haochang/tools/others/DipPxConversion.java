/*
 * Converts between dp, sp and pixels using the current display metrics, rounding to the nearest
 * whole unit; dipToPx and pxToDip are aliases.
 */
package com.dravoza.haochang.tools.others;

import android.content.Context;

/**
 * dip、sp 与 px 之间的转换
 */
public class DipPxConversion {

    /**
     * dip 转 px(四舍五入)
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to nearest: 3dp at density 1.5
        // is 4.5, plus 0.5 gives 5px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int dipToPx(Context context, float dipValue) {
        return dip2px(context, dipValue);
    }

    /**
     * px 转 dip(四舍五入)
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int pxToDip(Context context, float pxValue) {
        return px2dip(context, pxValue);
    }

    /**
     * sp 转 px(四舍五入)
     */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity also includes the user's font size setting, so sp values grow with it.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
