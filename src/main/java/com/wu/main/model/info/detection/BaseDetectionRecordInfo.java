/*
 * Holds one detection record parsed from a JSON object. It also carries two client-side fields, a
 * display suffix and a checked flag, which the JSON never sets and which callers change through
 * chainable setters.
 */
package com.wu.main.model.info.detection;

import org.json.JSONObject;

/**
 * @describe 检测结果基础类
 */
public class BaseDetectionRecordInfo{
    //		"checkLogId": detection record id
    //		"scoreScale": score and share of users beaten
    //		"score": score
    //		"createTime": detection time

    protected String checkLogId;
    protected String scoreScale;
    protected int score;
    protected long createTime;

    /** display suffix */
    protected String suffix;

    /** whether this record is checked */
    protected boolean isChecked = false;

    public BaseDetectionRecordInfo() {
    }

    /**
     * A null object leaves every field at its default. Otherwise optString gives an empty string
     * and optInt/optLong give 0 for a missing key, so a record with no score reads as score 0.
     */
    public BaseDetectionRecordInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            checkLogId = jsonObject.optString("checkLogId");
            scoreScale = jsonObject.optString("scoreScale");
            score = jsonObject.optInt("score");
            createTime = jsonObject.optLong("createTime");
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Returns this so the call can be chained with setSuffix.
     */
    public BaseDetectionRecordInfo setChecked(boolean checked) {
        isChecked = checked;
        return this;
    }

    public String getSuffix() {
        return suffix;
    }

    public BaseDetectionRecordInfo setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public String getCheckLogId() {
        return checkLogId;
    }

    public String getScoreScale() {
        return scoreScale;
    }

    public int getScore() {
        return score;
    }

    public long getCreateTime() {
        return createTime;
    }
}
