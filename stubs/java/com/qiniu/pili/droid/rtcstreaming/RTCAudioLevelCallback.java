// Stand-in for the Qiniu RTC SDK: lets the app's code run; no streaming.
package com.qiniu.pili.droid.rtcstreaming;

public interface RTCAudioLevelCallback {
    void onAudioLevelChanged(RTCAudioInfo info);
}
