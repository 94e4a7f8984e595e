// Tencent IM replacement (in process): an image element; on send it offers its file in three sizes.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.UUID;

public class TIMImageElem extends TIMElem {
    private String path = "";
    private int level;
    private final ArrayList<TIMImage> images = new ArrayList<>();

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public ArrayList<TIMImage> getImageList() {
        return images;
    }

    @Override
    void onSend() {
        if (images.isEmpty()) {
            String uuid = UUID.randomUUID().toString();
            for (TIMImageType type : TIMImageType.values()) {
                images.add(new TIMImage(type, type.name() + "_" + uuid, path));
            }
        }
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
