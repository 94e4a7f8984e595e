/*
 * Callback that receives a scroll position (x, y) with its previous values (oldX, oldY).
 */
package com.dravoza.haochang.widget.scrollView;

public interface IScrollViewScrollListener {

    void onScrollListener(int x, int y, int oldX, int oldY);
}
