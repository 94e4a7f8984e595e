/*
 * Callback interface receiving drag offsets, fling start point and velocities, and a scale factor
 * with its focus point.
 */
package com.wu.main.widget.tools.photoview.gestures;

/**
 * <p>描述：手势监听接口</p>
 */
public interface OnGestureListener {

    void onDrag(float dx, float dy);
    void onFling(float startX, float startY, float velocityX,float velocityY);
    void onScale(float scaleFactor, float focusX, float focusY);
}
