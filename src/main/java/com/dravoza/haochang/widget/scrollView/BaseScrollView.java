/*
 * Passes every scroll change of this ScrollView to at most one listener, after the framework has
 * updated its own scroll state. setScrollListener replaces the listener, and null stops the calls.
 */
package com.dravoza.haochang.widget.scrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 库里 ScrollView 的基类: 滚动时通知 IScrollViewScrollListener
 */
public class BaseScrollView extends ScrollView {

    private IScrollViewScrollListener mScrollListener;

    public BaseScrollView(Context context) {
        super(context);
    }

    public BaseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollListener(IScrollViewScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            // The arguments are the new left and top scroll offsets, then the previous ones, in
            // pixels.
            mScrollListener.onScrollListener(l, t, oldl, oldt);
        }
    }
}
