/*
 * Parses a vocal range detection result from JSON: createTime comes from the top level, and all
 * range data comes from the nested gamutCheck object. That data covers the high and low values,
 * their start notes, sound and data file strings, scales, create times, new-record flags, a
 * download URL and a recommendation list of songs. The high, low, init, sound, data file and
 * create time keys match the names GamutDetectionInfo.getGamutCheck writes, while highScale,
 * lowScale, the newRecord flags, downloadUrl and recommendation appear only here. Every value goes
 * through the public setters, which callers may also use afterwards.
 */
package com.wu.main.model.info.detection;

import com.dravoza.haochang.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音域结果实体
 */
public class GamutDetectionResultInfo {

    private long createTime;
    /**
     * Stays null unless the recommendation array exists and has at least one entry, so readers of
     * getSongList must handle null as well as a filled list.
     */
    private List<SongInfo> songList;
    private int high;
    private long highCreateTime;
    private String highDataFile;
    private String highScale;
    private String highSound;
    private boolean isHighNewRecord;
    private boolean isLowNewRecord;
    private int low;
    private long lowCreateTime;
    private String lowDataFile;
    private String lowScale;
    private String lowSound;
    /**
     * GamutDetectionInfo.getGamutCheck writes one initNote under both keys, but here they are
     * stored as two independent fields.
     */
    private int highInit;
    private int lowInit;
    private String downloadUrl;

    public GamutDetectionResultInfo(JSONObject jsonObject) {

        // With a null object nothing is parsed, and every field keeps its Java default: 0, false
        // or null.
        if (jsonObject != null) {
            setCreateTime(JsonUtils.getLong(jsonObject, "createTime"));

            // Every key below is read from this nested object, not from the top level; only
            // createTime comes from the outer object.
            JSONObject gamutCheckJson = JsonUtils.getJSONObject(jsonObject, "gamutCheck");
            setHigh(JsonUtils.getInt(gamutCheckJson, "high"));
            setLowInit(JsonUtils.getInt(gamutCheckJson, "lowInit"));
            setHighInit(JsonUtils.getInt(gamutCheckJson, "highInit"));
            setLow(JsonUtils.getInt(gamutCheckJson, "low"));
            setHighSound(JsonUtils.getString(gamutCheckJson, "highSound"));
            setHighDataFile(JsonUtils.getString(gamutCheckJson, "highDataFile"));
            setLowSound(JsonUtils.getString(gamutCheckJson, "lowSound"));
            setLowDataFile(JsonUtils.getString(gamutCheckJson, "lowDataFile"));
            setHighScale(JsonUtils.getString(gamutCheckJson, "highScale"));
            setLowScale(JsonUtils.getString(gamutCheckJson, "lowScale"));
            setHighCreateTime(JsonUtils.getLong(gamutCheckJson, "highCreateTime"));
            setLowCreateTime(JsonUtils.getLong(gamutCheckJson, "lowCreateTime"));
            // Any int above 0 becomes true. Example: highNewRecord 1 gives true, while 0 or -1
            // gives false.
            setHighNewRecord(JsonUtils.getInt(gamutCheckJson, "highNewRecord") > 0);
            setLowNewRecord(JsonUtils.getInt(gamutCheckJson, "lowNewRecord") > 0);
            setDownloadUrl(JsonUtils.getString(gamutCheckJson, "downloadUrl"));
            // Songs are added in array order, each parsed by SongInfo from the element cast to
            // JSONObject.
            JSONArray array = JsonUtils.getJSONArray(gamutCheckJson, "recommendation");
            if (array != null && array.length() > 0) {
                songList = new ArrayList<>();
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonSong = (JSONObject) array.opt(i);
                    SongInfo info = new SongInfo(jsonSong);
                    songList.add(info);
                }
            }
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public long getHighCreateTime() {
        return highCreateTime;
    }

    public void setHighCreateTime(long highCreateTime) {
        this.highCreateTime = highCreateTime;
    }

    public String getHighDataFile() {
        return highDataFile;
    }

    public void setHighDataFile(String highDataFile) {
        this.highDataFile = highDataFile;
    }

    public String getHighScale() {
        return highScale;
    }

    public void setHighScale(String highScale) {
        this.highScale = highScale;
    }

    public String getHighSound() {
        return highSound;
    }

    public void setHighSound(String highSound) {
        this.highSound = highSound;
    }

    public boolean isHighNewRecord() {
        return isHighNewRecord;
    }

    public void setHighNewRecord(boolean highNewRecord) {
        isHighNewRecord = highNewRecord;
    }

    public boolean isLowNewRecord() {
        return isLowNewRecord;
    }

    public void setLowNewRecord(boolean lowNewRecord) {
        isLowNewRecord = lowNewRecord;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public long getLowCreateTime() {
        return lowCreateTime;
    }

    public void setLowCreateTime(long lowCreateTime) {
        this.lowCreateTime = lowCreateTime;
    }

    public String getLowDataFile() {
        return lowDataFile;
    }

    public void setLowDataFile(String lowDataFile) {
        this.lowDataFile = lowDataFile;
    }

    public String getLowScale() {
        return lowScale;
    }

    public void setLowScale(String lowScale) {
        this.lowScale = lowScale;
    }

    public String getLowSound() {
        return lowSound;
    }

    public void setLowSound(String lowSound) {
        this.lowSound = lowSound;
    }

    /**
     * Returns the stored list itself, or null when no songs were parsed.
     */
    public List<SongInfo> getSongList() {
        return songList;
    }

    /**
     * Replaces the list reference; passing null restores the no-songs state that getSongList
     * reports.
     */
    public void setSongList(List<SongInfo> songList) {
        this.songList = songList;
    }

    public int getHighInit() {
        return highInit;
    }

    public void setHighInit(int highInit) {
        this.highInit = highInit;
    }

    public int getLowInit() {
        return lowInit;
    }

    public void setLowInit(int lowInit) {
        this.lowInit = lowInit;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
