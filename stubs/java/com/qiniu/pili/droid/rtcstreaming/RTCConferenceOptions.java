// Stand-in for the Qiniu RTC SDK: lets the app's code run; no streaming.
package com.qiniu.pili.droid.rtcstreaming;

public class RTCConferenceOptions {
    public enum VIDEO_ENCODING_SIZE_RATIO {
        RATIO_16_9
    }

    /**
     * Each setter ignores its argument and only returns this for chaining.
     */
    public RTCConferenceOptions setVideoEncodingSizeRatio(VIDEO_ENCODING_SIZE_RATIO ratio) {
        return this;
    }

    public RTCConferenceOptions setVideoEncodingSizeLevel(int level) {
        return this;
    }

    public RTCConferenceOptions setVideoBitrateRange(int min, int max) {
        return this;
    }

    public RTCConferenceOptions setVideoEncodingFps(int fps) {
        return this;
    }

    public RTCConferenceOptions setHWCodecEnabled(boolean enabled) {
        return this;
    }
}
