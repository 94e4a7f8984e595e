/*
 * A base TextView that takes an optional linkColor from the layout attributes and can draw its
 * text with fake bold.
 */
package com.dravoza.haochang.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravoza.R;

/**
 * 库里 TextView 的基类: 可设粗体, 可在布局里用 linkColor 设链接颜色
 */
public class BaseTextView extends TextView {

    public BaseTextView(Context context) {
        this(context, null);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseTextView);
        // The link color changes only when the attribute is present, so otherwise the theme's link
        // color stays; the 0 default is never used.
        if (a.hasValue(R.styleable.BaseTextView_linkColor)) {
            setLinkTextColor(a.getColor(R.styleable.BaseTextView_linkColor, 0));
        }
        // Returns the TypedArray to the framework's pool; it must not be read after this.
        a.recycle();
    }

    /**
     * 是否粗体(中文也加粗)
     */
    public void setBold(boolean bold) {
        // Fake bold thickens the drawn strokes, so it works with fonts that have no bold face;
        // invalidate redraws with the changed paint.
        getPaint().setFakeBoldText(bold);
        invalidate();
    }
}
