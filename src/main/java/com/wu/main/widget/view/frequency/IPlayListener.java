/*
 * Callback a playing spectrum view invokes when playback ends.
 */
package com.wu.main.widget.view.frequency;

public interface IPlayListener {

    /**
     * 播放结束
     */
    public void finish();
}
