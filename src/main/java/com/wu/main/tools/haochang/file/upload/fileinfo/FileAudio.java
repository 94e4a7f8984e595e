/*
 * Describes one audio file for upload: its local path, size and duration, plus a name that is set
 * later. It turns the name, size and duration into a JSON object for requests.
 */
package com.wu.main.tools.haochang.file.upload.fileinfo;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/*
 * 音频文件
 * */
public class FileAudio {
    private String filePath;
    private String fileName;
    private long size;
    private int duration;

    public FileAudio(String filePath, long size, int duration) {
        this.filePath = filePath;
        this.size = size;
        this.duration = duration;
    }

    public JSONObject getAudioFileInfo() {
        // The path is left out of the JSON. fileName stays null until setFileName is called, so
        // call that before building the JSON.
        JSONObject result = JsonUtils.buildJsonObject("fileName", fileName);
        JsonUtils.buildJsonObject(result, "size", size);
        JsonUtils.buildJsonObject(result, "duration", duration);
        return result;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public int getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
