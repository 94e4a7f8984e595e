/*
 * A ListView that calls one registered no-argument listener whenever its size changes, after
 * ListView's own handling has run.
 */
package com.dravoza.haochang.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 库里 ListView 的基类: 大小改变(如软键盘弹出)时通知
 */
public class BaseListView extends ListView {

    private IOnSizeChangesListener mOnSizeChangesListener;

    public BaseListView(Context context) {
        super(context);
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only one listener is held; a new call replaces the old one and null removes it.
     */
    public void setOnSizeChangedListener(IOnSizeChangesListener listener) {
        mOnSizeChangesListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super runs first so the listener is told only after ListView has handled the new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangesListener != null) {
            mOnSizeChangesListener.onSizeChanged();
        }
    }

    public interface IOnSizeChangesListener {
        void onSizeChanged();
    }
}
