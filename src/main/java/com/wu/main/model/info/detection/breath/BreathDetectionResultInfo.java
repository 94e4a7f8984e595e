/*
 * Holds one breath-training detection result read from a server JSON object. The constructor reads
 * everything once, and the getters return it without setters. It keeps three raw measures (power,
 * stability, duration), a score for each, an overall score, a scale string, and three
 * per-dimension score lists. With a null object every field keeps its Java default: 0 for the ints
 * and the time, null for the string and arrays.
 */
package com.wu.main.model.info.detection.breath;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绵长呼吸改造检测结果
 */
public class BreathDetectionResultInfo {
    private int myPower;//爆发
    private int myStability;//稳定
    private int myTime;//持久
    private int newRecord;
    private int score;//本次综合得分
    private int powerScore;//爆发力的得分
    private String scoreScale;
    private int stabilityScore;//稳定的得分
    private int timeScore;//持久力得分
    /**
     * Raw JSONArray values are kept as they arrived; nothing here converts them to int arrays.
     */
    private JSONArray intArray_time;
    private JSONArray intArray_power;
    private JSONArray intArray_stability;
    private long createTime;//生成打卡记录的时间

    /**
     * optInt gives 0 and optString gives an empty string when a key is missing or cannot be
     * converted, so a partial object still builds.
     */
    public BreathDetectionResultInfo(JSONObject object) {
        if (object != null) {
            myPower = object.optInt("myPower");
            myStability = object.optInt("myStability");
            myTime = object.optInt("myTime");
            newRecord = object.optInt("newRecord");
            score = object.optInt("score");
            powerScore = object.optInt("powerScore");
            scoreScale = object.optString("scoreScale");
            stabilityScore = object.optInt("stabilityScore");
            timeScore = object.optInt("timeScore");
            // The JSON keys differ from the field names, for example "timeScoreList" fills
            // intArray_time. optJSONArray returns null when the key is absent or not an array, so
            // callers of the array getters must handle null.
            intArray_time = object.optJSONArray("timeScoreList");
            intArray_power = object.optJSONArray("powerScoreList");
            intArray_stability = object.optJSONArray("stabilityScoreList");
            createTime = JsonUtils.getLong(object, "createTime");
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
