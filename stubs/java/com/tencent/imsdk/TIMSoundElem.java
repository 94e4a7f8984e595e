// Tencent IM replacement (in process): a voice element; its file is the sender's local file.
package com.tencent.imsdk;

import java.util.UUID;

public class TIMSoundElem extends TIMElem {
    private String path = "";
    private long duration;
    private String uuid = "";

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        return uuid;
    }

    /** Copies the voice file to path. */
    public void getSoundToFile(String path, TIMCallBack cb) {
        TIMManager.copy(this.path, path, cb);
    }

    @Override
    void onSend() {
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
        }
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }
}
