/*
 * Reports whether a non-null view shows more than half its height on screen and logs both heights.
 * getLocalVisibleRect must report the view as visible.
 */
package com.wu.main.app.utils;

import android.graphics.Rect;
import android.view.View;

import com.wu.main.tools.haochang.log.Logger;

public class VisibilityCheckUtils {
    private static final float ratio = 0.5f;

    public static boolean check(View view) {
        boolean value = false;
        if (view != null) {
            Rect rect = new Rect();
            boolean visible = view.getLocalVisibleRect(rect);
            Logger.d("currentHeight:" + (rect.bottom - rect.top) + ",Height:" + view.getHeight());
            // The test is strictly more than half: a 200 px view needs 101 visible pixels, and
            // exactly 100 gives false.
            if (visible && rect.bottom - rect.top > view.getHeight() * ratio) {
                value = true;
            }
        }
        Logger.d("check:" + value);

        return value;
    }
}
