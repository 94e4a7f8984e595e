/*
 * Describes one image for upload: its path, byte size, a "width*height" resolution string and a
 * bucket. Size and resolution are either passed in or read from the file on disk. getImageFileInfo
 * puts the name, size, resolution and bucket into JSON, so setFileName should be called first.
 */
package com.wu.main.tools.haochang.file.upload.fileinfo;

import android.graphics.BitmapFactory;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;

import org.json.JSONObject;

/*
 * 图片文件
 * */
public class FilePicture {
    private String filePath;
    private String fileName;
    private long size;
    private String resolution;
    private String bucket;

    public FilePicture(String filePath, long size, String resolution, String bucket) {
        this.filePath = filePath;
        this.size = size;
        this.resolution = resolution;
        this.bucket = bucket;
    }

    /**
     * Reads the size and pixel dimensions from the file itself, so the path must point to a
     * readable image at construction time.
     */
    public FilePicture(String filePath, String bucket) {
        this.filePath = filePath;
        this.size = SDCardUtils.getFileSize(filePath);
        this.resolution = analysis(filePath);
        this.bucket = bucket;
    }

    /**
     * inJustDecodeBounds makes BitmapFactory read only the image header, without allocating
     * pixels. A 1080-wide, 1920-high image gives "1080*1920". If decoding fails, the out fields
     * are -1, giving "-1*-1".
     */
    private String analysis(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return String.format("%d*%d", options.outWidth, options.outHeight);
    }

    public JSONObject getImageFileInfo() {
        // The local path is left out of the JSON; fileName is null unless setFileName was called.
        JSONObject result = JsonUtils.buildJsonObject("fileName", fileName);
        JsonUtils.buildJsonObject(result, "size", size);
        JsonUtils.buildJsonObject(result, "resolution", resolution);
        JsonUtils.buildJsonObject(result, "bucket", bucket);
        return result;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public String getResolution() {
        return resolution;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
