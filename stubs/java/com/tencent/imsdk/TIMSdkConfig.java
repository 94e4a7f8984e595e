// Tencent IM replacement (in process): SDK settings; kept, no logging or crash reports are made.
package com.tencent.imsdk;

public class TIMSdkConfig {
    final int appId;
    TIMLogListener logListener;

    public TIMSdkConfig(int appId) {
        this.appId = appId;
    }

    public TIMSdkConfig setLogLevel(TIMLogLevel level) {
        return this;
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        return this;
    }

    public TIMSdkConfig enableCrashReport(boolean enable) {
        return this;
    }

    public TIMSdkConfig setLogPath(String path) {
        return this;
    }

    public TIMSdkConfig setLogListener(TIMLogListener listener) {
        this.logListener = listener;
        return this;
    }
}
