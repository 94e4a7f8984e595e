/*
 * Single-method listener interface; implementers receive a finish() call.
 */
package com.wu.main.widget.frequency;

public interface IPlayListener {

    /**
     * 结束播放
     */
    public void finish();
}
