// Stand-in for the Qiniu RTC SDK: lets the app's code run; no streaming.
package com.qiniu.pili.droid.rtcstreaming;

public enum RTCConferenceState {
    READY, OPEN_CAMERA_FAIL, AUDIO_RECORDING_FAIL
}
