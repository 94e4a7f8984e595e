// Tencent IM replacement (in process): per-message push settings (the app keeps its ext bytes here).
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    private byte[] ext;

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public byte[] getExt() {
        return ext;
    }
}
