/*
 * Callback interface that receives the new and previous x and y scroll offsets.
 */
package com.wu.main.app.base;

public interface IScrollViewScrollListener {
    void onScrollListener(int x, int y, int oldX, int oldY);
}
