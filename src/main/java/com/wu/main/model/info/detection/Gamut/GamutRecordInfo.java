/*
 * Parses one vocal range detection record from a JSON object. The base class reads the shared
 * record fields first, then this class reads the highest and lowest note, a download address and
 * the recommended songs. The object is filled once in the constructor and only has getters
 * afterwards.
 */
package com.wu.main.model.info.detection.Gamut;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.model.info.detection.BaseDetectionRecordInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音域检测记录. checkLogId, scoreScale and createTime are read by BaseDetectionRecordInfo.
 */
public class GamutRecordInfo extends BaseDetectionRecordInfo {
    //		high: 最高音
    private int high;
    //		low: 最低音
    private int low;
    //		downloadUrl: 推荐歌曲的下载地址
    private String downloadUrl;
    //		recommendation: 推荐歌曲
    private List<SongInfo> songInfoList;

    /**
     * songInfoList stays null when "recommendation" is missing or empty, as in
     * GamutDetectionResultInfo.
     */
    public GamutRecordInfo(JSONObject jsonObject) {
        super(jsonObject);
        high = JsonUtils.getInt(jsonObject, "high");
        low = JsonUtils.getInt(jsonObject, "low");
        downloadUrl = JsonUtils.getString(jsonObject, "downloadUrl");
        JSONArray array = JsonUtils.getJSONArray(jsonObject, "recommendation");
        // The list is built only when the array has at least one entry, so callers must handle a
        // null list rather than an empty one.
        if (array != null && array.length() > 0) {
            songInfoList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an entry that is not a JSON object, and that null
                // is passed to SongInfo as it is.
                songInfoList.add(new SongInfo(array.optJSONObject(i)));
            }
        }
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public List<SongInfo> getSongInfoList() {
        return songInfoList;
    }
}
