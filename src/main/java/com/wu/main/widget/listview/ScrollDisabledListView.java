/*
 * A list that ignores drag gestures and only lets a tap reach an item when the finger lifts over
 * the same row it went down on. Move events are consumed without being passed on, so the list
 * never scrolls by touch.
 */
package com.wu.main.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dravoza.haochang.widget.listview.BaseListView;

/**
 * 描述：禁止滚动多个ListView
 */
public class ScrollDisabledListView extends BaseListView {
    /**
     * Row under the finger at ACTION_DOWN, or INVALID_POSITION when the finger was not over a row.
     */
    private int mPosition;

    public ScrollDisabledListView(Context context) {
        super(context);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int actionMasked = ev.getActionMasked();
        boolean ret = true;

        switch (actionMasked & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                mPosition = pointToPosition(x, y);
                ret = super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Swallowed: returning true without calling super keeps the list from scrolling or
                // tracking the drag.
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int currentPos = pointToPosition((int) ev.getX(), (int) ev.getY());
                // The finger ended on another row, so the pressed highlight is cleared and the
                // event is consumed so no item click fires.
                if (currentPos != mPosition) {
                    setPressed(false);
                    invalidate();
                    return ret;
                } else {
                    // The result of super is ignored, so the event is always reported as handled.
                    super.dispatchTouchEvent(ev);
                }
                break;
            default:
                ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

}
