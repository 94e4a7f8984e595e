// Tencent IM replacement (in process): an image element; on send it offers its file in three sizes, kept by the backend stand-in.
package com.tencent.imsdk;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Scanner;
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
            String url = store(uuid + ".jpg");
            for (TIMImageType type : TIMImageType.values()) {
                images.add(new TIMImage(type, type.name() + "_" + uuid, path, url));
            }
        }
    }

    /** Puts the file where the backend stand-in (the app's jiaochang.api setting) serves it, as the service keeps a sent image: its http link, or null. */
    private String store(String name) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("jiaochang.api") + "/dev/file?fileName=" + name).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                Files.copy(Paths.get(path), out);
            }
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(in.next()).getJSONObject("data").getString("url");
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
