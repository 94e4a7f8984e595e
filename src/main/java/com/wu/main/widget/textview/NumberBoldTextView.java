package com.wu.main.widget.textview;

import android.content.Context;
import android.util.AttributeSet;

import com.dravoza.haochang.widget.textview.NumberTextView;

/**
 * 显示数字的粗体 TextView (prices, counts and key ranges)
 */
public class NumberBoldTextView extends NumberTextView {

    public NumberBoldTextView(Context context) {
        this(context, null);
    }

    public NumberBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBold(true);
    }
}
