/*
 * Plugs a BaseScrollView into the Android-PullToRefresh base as its vertical refreshable view, and
 * tells the base when a pull may start at the top or at the bottom.
 */
package com.dravoza.haochang.widget.listview.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.widget.scrollView.BaseScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新的 ScrollView, 里面是 BaseScrollView (其余都是 Android-PullToRefresh 库的)
 */
public class PullToRefreshScrollView extends PullToRefreshBase<BaseScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected BaseScrollView createRefreshableView(Context context, AttributeSet attrs) {
        BaseScrollView scrollView = new BaseScrollView(context, attrs);
        scrollView.setId(com.handmark.pulltorefresh.library.R.id.scrollview);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull from the start is allowed only when scrolled fully to the top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // The end is reached once scrollY covers the child's extra height: a 1000px child in a
        // 400px-high refresh view is ready at scrollY 600.
        View scrollViewChild = getRefreshableView().getChildAt(0);
        if (null != scrollViewChild) {
            return getRefreshableView().getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }
        // With no child there is nothing to scroll, so a pull from the end is never offered.
        return false;
    }
}
