package com.dravoza.haochang.widget.listview.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 下拉刷新列表, 里面的列表是 BaseListView (其余都是 Android-PullToRefresh 库的)
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<BaseListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected BaseListView createRefreshableView(Context context, AttributeSet attrs) {
        BaseListView lv = new BaseListView(context, attrs);
        // Set it to this so it can be used in ListActivity/ListFragment
        lv.setId(android.R.id.list);
        return lv;
    }
}
