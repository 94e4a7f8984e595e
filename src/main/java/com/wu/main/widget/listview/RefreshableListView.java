/*
 * downY records where a pull started, but only when the list is at its top; otherwise it is -1. On
 * ACTION_UP the callback fires if pulls are enabled, no refresh is running, the list is still at
 * its top and the finger moved down past the threshold. refreshing stays true until
 * onRefreshComplete, so later pulls do nothing until then. Every event still reaches
 * ListView.onTouchEvent.
 */
package com.wu.main.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that asks for more when it is pulled down from its top (setEnables(true)): a pull of
 * more than 60dp calls OnRefreshListener.onRefreshing once, until onRefreshComplete.
 */
public class RefreshableListView extends ListView {

    public interface OnRefreshListener {
        void onRefreshing();
    }

    private OnRefreshListener onRefreshListener;
    private boolean enables;
    private boolean refreshing;
    private float downY = -1;

    public RefreshableListView(Context context) {
        super(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnables(boolean enables) {
        this.enables = enables;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    private boolean atTop() {
        // At the top means the first item is showing and its top is not above the top padding; an
        // empty list also counts as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that starts mid-list and reaches the top starts its pull from the point
                // where the top was reached.
                if (downY < 0 && atTop()) {
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (enables && !refreshing && downY >= 0 && atTop()
                        && ev.getY() - downY > 60 * getResources().getDisplayMetrics().density) {
                    refreshing = true;
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefreshing();
                    }
                }
                // Reset on every UP and CANCEL so the next gesture starts fresh.
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
