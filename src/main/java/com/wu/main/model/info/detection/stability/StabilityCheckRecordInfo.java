/*
 * Reads a voice-stability check record from JSON. It sets the display suffix and stores the
 * recording path, data file and picture file. The record id, score and creation time come from
 * inherited base-record fields. Here they are exposed through overriding getters and matching
 * setters, so callers can change them after parsing.
 */
package com.wu.main.model.info.detection.stability;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.model.info.detection.BaseDetectionRecordInfo;

import org.json.JSONObject;

/**
 * 发声稳定检查记录
 */
public class StabilityCheckRecordInfo extends BaseDetectionRecordInfo {
    private String sound; // 录音文件地址
    private String dataFile; //json
    private String pictureFile;

    public StabilityCheckRecordInfo(JSONObject object) {
        super(object);
        // The suffix is assigned before the null check, so even a record built from null carries
        // it.
        suffix = "分";
        if (object != null) {
            setSound(JsonUtils.getString(object, "sound"));
            setDataFile(JsonUtils.getString(object, "dataFile"));
            // optString yields an empty string rather than null when the key is missing.
            pictureFile = object.optString("pictureFile");
        }
    }

    /**
     * The overrides return the inherited fields unchanged; the setters next to them let callers
     * overwrite those fields directly.
     */
    @Override
    public String getCheckLogId() {
        return checkLogId;
    }

    public void setCheckLogId(String checkLogId) {
        this.checkLogId = checkLogId;
    }

    @Override
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getDataFile() {
        return dataFile;
    }

    public void setDataFile(String dataFile) {
        this.dataFile = dataFile;
    }

    public String getPictureFile() {
        return pictureFile;
    }

    /**
     * The only setter here that returns this for chaining.
     */
    public StabilityCheckRecordInfo setPictureFile(String pictureFile) {
        this.pictureFile = pictureFile;
        return this;
    }
}
