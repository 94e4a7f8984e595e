// Tencent IM replacement (in process): one size of a sent image; its file is the sender's local file, its link the backend stand-in's copy.
package com.tencent.imsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TIMImage {
    private final TIMImageType type;
    private final String uuid;
    private final String path;
    private final String url;

    TIMImage(TIMImageType type, String uuid, String path, String url) {
        this.type = type;
        this.uuid = uuid;
        this.path = path;
        this.url = url;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return url != null ? url : Uri.fromFile(new File(path)).toString();
    }

    public long getSize() {
        return new File(path).length();
    }

    /** Copies the image to path; the thumb is scaled down to 198 px on its longer side, as the service makes it. */
    public void getImage(String path, TIMCallBack cb) {
        Bitmap image = type == TIMImageType.Thumb ? BitmapFactory.decodeFile(this.path) : null;
        if (image == null) {
            TIMManager.copy(this.path, path, cb);
            return;
        }
        float scale = Math.min(1f, 198f / Math.max(image.getWidth(), image.getHeight()));
        boolean ok = false;
        try (OutputStream out = new FileOutputStream(path)) {
            ok = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception ignored) {
        }
        TIMManager.answer(cb, ok);
    }
}
