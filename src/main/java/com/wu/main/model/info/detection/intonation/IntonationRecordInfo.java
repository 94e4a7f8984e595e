/*
 * Reads one intonation detection record from JSON on top of the fields the base record reads. It
 * takes the recording path, a data file string and a dataInfo string. The dataInfo string holds a
 * JSON array, which is turned into ResultInfo objects right away in the constructor. If that parse
 * fails, the getter retries it on later calls.
 */
package com.wu.main.model.info.detection.intonation;

import android.text.TextUtils;

import com.wu.main.model.info.detection.BaseDetectionRecordInfo;
import com.wu.main.widget.view.intonation.ResultInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 声调辨识记录
 */
public class IntonationRecordInfo extends BaseDetectionRecordInfo {

    private String sound; // 录音文件地址
    private String dataFile; //json
    private String dataInfo; //json
    private ArrayList<ResultInfo> dataResultInfoList;

    public IntonationRecordInfo(JSONObject object) {
        super(object);
        if (object != null) {
            sound = object.optString("sound");
            dataFile = object.optString("dataFile");
            dataInfo = object.optString("dataInfo");
            // Parsing runs after dataInfo is assigned because it reads that field.
            getDataResultInfoListForString();
            // The inherited suffix is set only when the object is non-null, unlike the stability
            // record, which sets it in every case.
            suffix = "分";
        }
    }

    public String getSound() {
        return sound;
    }

    public String getDataFile() {
        return dataFile;
    }

    public String getDataInfo() {
        return dataInfo;
    }

    /**
     * A missing key leaves dataInfo as an empty string, so new JSONArray throws, the stack trace
     * is printed and the list stays null. The list is created only after the parse succeeds. A
     * non-object element reaches the ResultInfo constructor as null.
     */
    private void getDataResultInfoListForString() {
        try {
            JSONArray jsonArray = new JSONArray(dataInfo);
            dataResultInfoList = new ArrayList<>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                dataResultInfoList.add(new ResultInfo(jsonArray.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<ResultInfo> getDataResultInfoList() {
        // Re-parses only while the list is still null and there is text to parse. A string that
        // never parses is therefore retried on each call, and the method keeps returning null.
        if (dataResultInfoList == null && !TextUtils.isEmpty(dataInfo)) {
            getDataResultInfoListForString();
        }
        return dataResultInfoList;
    }
}
