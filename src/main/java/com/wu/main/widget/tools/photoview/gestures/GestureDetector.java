package com.wu.main.widget.tools.photoview.gestures;

import android.view.MotionEvent;

/**
 * Contract for touch handlers that report drag, fling and scale gestures to an OnGestureListener.
 */
public interface GestureDetector {

    /**
     * 是否正在缩放
     * @return
     */
    boolean isScaling();

    /**
     * 是否正在拖动
     * @return
     */
    boolean isDragging();

    /**
     * 设置手势监听
     * @param listener
     */
    void setOnGestureListener(OnGestureListener listener);

    /**
     * 触摸事件
     * @param ev
     * @return
     */
    boolean onTouchEvent(MotionEvent ev);
}
