/*
 * Maps a vocal-range test record from JSON into a high side and a low side, each with a value, an
 * initial value, a creation time, a data file and a sound, plus a download URL and a list of
 * recommended songs. The constructor fills the scalar fields through its own setters from
 * JsonUtils lookups, then builds one SongInfo per element of the recommendation array. Every field
 * also has a public setter, so values can be replaced after parsing.
 */
package com.wu.main.model.info.user;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.model.info.detection.Gamut.SongInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 测试记录-音域信息实体
 */
public class TestRecordGamutInfo {

    private int high;
    private int highInit;
    private long highCreateTime;
    private String highDataFile;
    private String highSound;

    private int low;
    private int lowInit;
    private long lowCreateTime;
    private String lowDataFile;
    private String lowSound;

    private String downloadUrl;
    private List<SongInfo> songList;

    public TestRecordGamutInfo(JSONObject gamutCheckJson) {
        // A null argument returns at once, so the ints and times stay 0 and the strings and song
        // list stay null.
        if (null == gamutCheckJson) {
            return;
        }
        setHigh(JsonUtils.getInt(gamutCheckJson, "high"));
        setHighInit(JsonUtils.getInt(gamutCheckJson, "highInit"));
        setLow(JsonUtils.getInt(gamutCheckJson, "low"));
        setLowInit(JsonUtils.getInt(gamutCheckJson, "lowInit"));
        setHighSound(JsonUtils.getString(gamutCheckJson, "highSound"));
        setHighDataFile(JsonUtils.getString(gamutCheckJson, "highDataFile"));
        setLowSound(JsonUtils.getString(gamutCheckJson, "lowSound"));
        setLowDataFile(JsonUtils.getString(gamutCheckJson, "lowDataFile"));
        setHighCreateTime(JsonUtils.getLong(gamutCheckJson, "highCreateTime"));
        setLowCreateTime(JsonUtils.getLong(gamutCheckJson, "lowCreateTime"));
        setDownloadUrl(JsonUtils.getString(gamutCheckJson, "downloadUrl"));
        // songList is created only when the array exists and has at least one element. With a
        // missing or empty array it stays null rather than becoming an empty list, so callers of
        // getSongList must check for null.
        JSONArray recommendationArray = JsonUtils.getJSONArray(gamutCheckJson, "recommendation");
        if (null != recommendationArray && recommendationArray.length() > 0) {
            songList = new ArrayList<SongInfo>();
            int count = recommendationArray.length();
            for (int index = 0; index < count; index ++) {
                // Each element is cast to JSONObject, so the array must hold objects; any other
                // element type throws ClassCastException here.
                JSONObject jsonSong = (JSONObject) recommendationArray.opt(index);
                SongInfo info = new SongInfo(jsonSong);
                songList.add(info);
            }
        }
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

    public String getHighSound() {
        return highSound;
    }

    public void setHighSound(String highSound) {
        this.highSound = highSound;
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

    public String getLowSound() {
        return lowSound;
    }

    public void setLowSound(String lowSound) {
        this.lowSound = lowSound;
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

    /**
     * Returns the stored list itself, not a copy, so changes through it affect this object; it is
     * null when no recommendations were parsed.
     */
    public List<SongInfo> getSongList() {
        return songList;
    }

    public void setSongList(List<SongInfo> songList) {
        this.songList = songList;
    }
}
