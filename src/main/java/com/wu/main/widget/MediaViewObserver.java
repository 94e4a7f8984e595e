/*
 * Contract for a media view that takes a playback-completion listener and offers release().
 */
package com.wu.main.widget;

public interface MediaViewObserver {
    void setOnMediaPlayCompletedListener(MediaPlayCompletedListener listener);
    void release();
}
