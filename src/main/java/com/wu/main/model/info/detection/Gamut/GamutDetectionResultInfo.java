/*
 * Turns a server response for a pitch range test into a flat object. It takes the top-level
 * createTime and, from the nested gamutCheck object, the high and low results, start notes,
 * scales, file names, new-record flags and download link. The recommended songs come from that
 * object's recommendation array as SongInfo entries. Parsing happens once in the constructor
 * through the setters, which stay public so callers can overwrite any field later.
 */
package com.wu.main.model.info.detection.Gamut;

import com.dravoza.haochang.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamutDetectionResultInfo {

    //	createTime: 检测时间
    private long createTime;
    //	gamutCheck: 音域检测结果
    //		high: 最高音
    private int high;

    //		highCreateTime: 最高音检测时间
    private long highCreateTime;

    //		highDataFile: 最高音分析数据文件名
    private String highDataFile;
    //		highScale: 最高音检测结果、击败网友比
    private String highScale;
    //		highSound: 最高音录音文件名
    private String highSound;

    /**
     * True when the response's highNewRecord value is greater than 0.
     */
    private boolean isHighNewRecord;

    //		low: 最低音
    private int low;
    //		lowCreateTime: 最低音检测时间
    private long lowCreateTime;
    //		lowDataFile: 最低音分析数据文件名
    private String lowDataFile;
    //		lowScale: 最低音检测结果、击败网友比
    private String lowScale;
    //		lowSound: 最低音录音文件名
    private String lowSound;

    private boolean isLowNewRecord;

    /**
     * Stays null, not empty, when the response has no recommendation array or an empty one, so
     * callers must check for null before iterating.
     */
    private List<SongInfo> songList;

    private int highInit;
    private int lowInit;

    private String downloadUrl;


    public GamutDetectionResultInfo(JSONObject jsonObject) {
        // A null response leaves every field at its Java default: 0, false or null.
        if (jsonObject != null) {
            setCreateTime(JsonUtils.getLong(jsonObject, "createTime"));
            // Every field except createTime is read from this nested object, not from the top
            // level.
            JSONObject gamutCheckJson = JsonUtils.getJSONObject(jsonObject, "gamutCheck");
            setHigh(JsonUtils.getInt(gamutCheckJson, "high"));
            // lowInit is read before highInit and low; the order of these setter calls has no
            // effect since each writes a separate field.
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
            // Stored as integers in the JSON; any value above 0 becomes true, so 1 gives true
            // while 0 or -1 give false.
            setHighNewRecord(JsonUtils.getInt(gamutCheckJson, "highNewRecord") > 0);
            setLowNewRecord(JsonUtils.getInt(gamutCheckJson, "lowNewRecord") > 0);
            setDownloadUrl(JsonUtils.getString(gamutCheckJson, "downloadUrl"));
            JSONArray array = JsonUtils.getJSONArray(gamutCheckJson, "recommendation");
            // len is read once, and each index from 0 to len-1 yields one SongInfo in array order,
            // so three entries give a list of size 3.
            if (array != null && array.length() > 0) {
                songList = new ArrayList<>();
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    // Each element must be a JSON object for this cast to succeed; SongInfo then
                    // reads its fields from it.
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
     * Returns the stored list itself, which is null when no songs were recommended.
     */
    public List<SongInfo> getSongList() {
        return songList;
    }

    /**
     * Stores the reference as given, so later changes to the passed list show through getSongList.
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
