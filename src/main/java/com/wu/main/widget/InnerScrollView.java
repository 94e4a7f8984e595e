/*
 * Every touch event first goes to a GestureDetector, whose double tap calls the IntroDoubleClick
 * set with setOnDoubleClick. Then, on each ACTION_DOWN, the view tells its parent whether to stay
 * out of the gesture, depending on whether the content can scroll either way. Finally the event
 * goes through the normal ScrollView dispatch.
 */
package com.wu.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.wu.main.controller.activities.ask.BaseGuideActivity;

/**
 * ScrollView inside a scrolling parent (a pager page): it keeps the gestures it can scroll with,
 * and reports a double tap to the listener set with setOnDoubleClick.
 */
public class InnerScrollView extends ScrollView {

    private BaseGuideActivity.IntroDoubleClick onDoubleClick;
    private final GestureDetector detector;

    public InnerScrollView(Context context) {
        this(context, null);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleClick != null) {
                    onDoubleClick.onDoubleClick();
                }
                return true;
            }
        });
    }

    public void setOnDoubleClick(BaseGuideActivity.IntroDoubleClick onDoubleClick) {
        this.onDoubleClick = onDoubleClick;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the ScrollView handles it, so double taps are
        // caught even when the scroll consumes the touch.
        detector.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // When the content fits and cannot scroll either way this passes false, so the parent
            // may intercept the gesture, for example a pager swipe.
            getParent().requestDisallowInterceptTouchEvent(canScrollVertically(1) || canScrollVertically(-1));
        }
        return super.dispatchTouchEvent(ev);
    }
}
