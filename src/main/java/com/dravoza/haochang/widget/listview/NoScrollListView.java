/*
 * A BaseListView that measures tall enough to show all of its rows, for use inside a scrolling
 * parent.
 */
package com.dravoza.haochang.widget.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不滚动的 ListView: 高度展开到所有行, 用在 ScrollView 里
 */
public class NoScrollListView extends BaseListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge limit lets ListView measure every row; the shift keeps the
        // size within the 30 bits a MeasureSpec holds.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
