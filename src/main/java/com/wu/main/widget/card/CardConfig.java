/*
 * Static card-stack settings that stay zero until initConfig sets them; TRANS_Y_GAP is 15 dp
 * converted to pixels for the given context's display.
 */
package com.wu.main.widget.card;

import android.content.Context;
import android.util.TypedValue;

public class CardConfig {
    public static int MAX_SHOW_COUNT;
    public static float SCALE_GAP;
    public static float SCALE_RATIO;
    public static int TRANS_Y_GAP;

    public static void initConfig(Context context) {
        MAX_SHOW_COUNT = 3;
        SCALE_GAP = .05f;
        SCALE_RATIO = 0.9f;
        TRANS_Y_GAP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
    }

}
