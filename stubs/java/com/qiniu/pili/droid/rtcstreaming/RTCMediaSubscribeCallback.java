// Stand-in for the Qiniu RTC SDK: lets the app's code run; no streaming.
package com.qiniu.pili.droid.rtcstreaming;

public interface RTCMediaSubscribeCallback {
    boolean isSubscribeVideoStream(String userId);
}
