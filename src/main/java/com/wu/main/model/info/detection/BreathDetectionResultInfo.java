/*
 * Read-only breath detection result parsed once from a JSON object: measured power, stability and
 * time, their scores, an overall score with its scoreScale text, three per-item score lists and a
 * creation time. A null object leaves every field at its default, 0 or null. There are no setters,
 * so values change only through the JSONArray objects the getters hand out.
 */
package com.wu.main.model.info.detection;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 呼吸检测结果实体
 */
public class BreathDetectionResultInfo {
    private int myPower;
    private int myStability;
    private int myTime;
    /**
     * newRecord is kept as the raw int, with no conversion to boolean.
     */
    private int newRecord;
    private int score;
    private int powerScore;
    private String scoreScale;
    private int stabilityScore;
    private int timeScore;
    /**
     * Filled from the keys timeScoreList, powerScoreList and stabilityScoreList. optJSONArray
     * leaves a field null when its key is missing or does not hold an array.
     */
    private JSONArray intArray_time;
    private JSONArray intArray_power;
    private JSONArray intArray_stability;
    private long createTime;

    public BreathDetectionResultInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optInt gives 0 and optString gives an empty string for absent keys, so a partial
            // object still builds.
            myPower = jsonObject.optInt("myPower");
            myStability = jsonObject.optInt("myStability");
            myTime = jsonObject.optInt("myTime");
            newRecord = jsonObject.optInt("newRecord");
            score = jsonObject.optInt("score");
            powerScore = jsonObject.optInt("powerScore");
            scoreScale = jsonObject.optString("scoreScale");
            stabilityScore = jsonObject.optInt("stabilityScore");
            timeScore = jsonObject.optInt("timeScore");
            intArray_time = jsonObject.optJSONArray("timeScoreList");
            intArray_power = jsonObject.optJSONArray("powerScoreList");
            intArray_stability = jsonObject.optJSONArray("stabilityScoreList");
            createTime = JsonUtils.getLong(jsonObject, "createTime");
        }
    }

    public int getMyPower() {
        return myPower;
    }

    public int getMyStability() {
        return myStability;
    }

    public int getMyTime() {
        return myTime;
    }

    public int getNewRecord() {
        return newRecord;
    }

    public int getScore() {
        return score;
    }

    public int getPowerScore() {
        return powerScore;
    }

    public String getScoreScale() {
        return scoreScale;
    }

    public int getStabilityScore() {
        return stabilityScore;
    }

    public int getTimeScore() {
        return timeScore;
    }

    public JSONArray getIntArray_time() {
        return intArray_time;
    }

    public JSONArray getIntArray_power() {
        return intArray_power;
    }

    public JSONArray getIntArray_stability() {
        return intArray_stability;
    }

    public long getCreateTime() {
        return createTime;
    }
}
