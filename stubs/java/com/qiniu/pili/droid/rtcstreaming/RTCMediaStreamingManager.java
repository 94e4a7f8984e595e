// Stand-in for the Qiniu RTC SDK: lets the app's code run; no streaming.
package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;

public class RTCMediaStreamingManager {
    public static void init(Context context) {
    }

    public static void deinit() {
    }
}
