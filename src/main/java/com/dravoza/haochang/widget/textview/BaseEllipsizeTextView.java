/*
 * A TextView that cuts text too long for its lines at the end with an ellipsis.
 */
package com.dravoza.haochang.widget.textview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 超出行数时末尾显示省略号的 TextView
 */
public class BaseEllipsizeTextView extends BaseTextView {

    public BaseEllipsizeTextView(Context context) {
        this(context, null);
    }

    public BaseEllipsizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BaseEllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The one- and two-argument constructors chain here, so every way of creating the view
        // sets END truncation after the parent has read the layout attributes.
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
