// Tencent IM replacement (in process): one size of a sent image; its file is the sender's local file.
package com.tencent.imsdk;

import android.net.Uri;

import java.io.File;

public class TIMImage {
    private final TIMImageType type;
    private final String uuid;
    private final String path;

    TIMImage(TIMImageType type, String uuid, String path) {
        this.type = type;
        this.uuid = uuid;
        this.path = path;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return Uri.fromFile(new File(path)).toString();
    }

    public long getSize() {
        return new File(path).length();
    }

    /** Copies the image to path. */
    public void getImage(String path, TIMCallBack cb) {
        TIMManager.copy(this.path, path, cb);
    }
}
