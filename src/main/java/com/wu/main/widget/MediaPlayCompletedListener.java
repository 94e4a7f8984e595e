/*
 * Callback that receives a boolean when media playback completes.
 */
package com.wu.main.widget;

public interface MediaPlayCompletedListener {
    void onCompleted(boolean completed);
}
