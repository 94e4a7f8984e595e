/*
 * A TextView with no behavior of its own: each constructor passes straight to BaseTextView, which
 * supplies the link color and bold support.
 */
package com.dravoza.haochang.widget.textview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 显示数字的 TextView
 */
public class NumberTextView extends BaseTextView {

    public NumberTextView(Context context) {
        super(context);
    }

    public NumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
