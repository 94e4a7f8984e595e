// Stand-in for the Qiniu RTC SDK: lets the app's code run; no streaming.
package com.qiniu.pili.droid.rtcstreaming;

public interface RTCRemoteWindowEventListener {
    void onRemoteWindowAttached(RTCVideoWindow window, String userId);

    void onRemoteWindowDetached(RTCVideoWindow window, String userId);

    void onFirstRemoteFrameArrived(String userId);
}
