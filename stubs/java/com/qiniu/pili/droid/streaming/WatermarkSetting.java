// Stand-in for the Qiniu RTC SDK: lets the app's code run; no streaming.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class WatermarkSetting {
    public enum WATERMARK_SIZE {
        MEDIUM
    }

    public WatermarkSetting(Context context) {
    }

    public WatermarkSetting setResourceId(int id) {
        return this;
    }

    public WatermarkSetting setSize(WATERMARK_SIZE size) {
        return this;
    }

    public WatermarkSetting setAlpha(int alpha) {
        return this;
    }

    public WatermarkSetting setCustomPosition(float x, float y) {
        return this;
    }
}
