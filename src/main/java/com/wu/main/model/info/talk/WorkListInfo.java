/*
 * Reads one work item of a courseware and its completion state from a JSON object in the
 * constructor. The identity fields (id, type, name, subname, level, instance id) stay fixed after
 * parsing. Score, test id, recording file and recording length have setters, so the item can be
 * updated in place once a result or recording exists, without parsing it again.
 */
package com.wu.main.model.info.talk;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 课件中的一项作业及其完成情况
 */
public class WorkListInfo {
    private Integer id;        // 练习、课程的id
    private int type;          // 作业类型 0气息练习,1音准练习,2课程,3音频
    private String name;       // 名称(音频为标题)
    private String subname;    // 音频副标题
    private int level;         // 练习等级
    private String instanceId; // 作业实例id
    private int score;         // 练习为星级(未练为-1),课程和音频为0未完成
    private String testId;     // 练习结果id
    private String soundFile;  // 音频作业的录音
    private int soundTime;     // 录音时长

    public WorkListInfo(JSONObject jsonObject) {
        id = JsonUtils.getInt(jsonObject, "id");
        type = JsonUtils.getInt(jsonObject, "type");
        name = JsonUtils.getString(jsonObject, "name");
        subname = JsonUtils.getString(jsonObject, "subname");
        level = JsonUtils.getInt(jsonObject, "level");
        instanceId = JsonUtils.getString(jsonObject, "instanceId");
        score = JsonUtils.getInt(jsonObject, "score");
        testId = JsonUtils.getString(jsonObject, "testId");
        soundFile = JsonUtils.getString(jsonObject, "soundFile");
        soundTime = JsonUtils.getInt(jsonObject, "soundTime");
    }

    public Integer getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSubname() {
        return subname;
    }

    public int getLevel() {
        return level;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public int getScore() {
        return score;
    }

    /**
     * This and setTestId are the only way the practice result of an already parsed item changes.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getSoundFile() {
        return soundFile;
    }

    /**
     * The recording file and its length are set separately, so keep them in step when a recording
     * is replaced.
     */
    public void setSoundFile(String soundFile) {
        this.soundFile = soundFile;
    }

    public int getSoundTime() {
        return soundTime;
    }

    public void setSoundTime(int soundTime) {
        this.soundTime = soundTime;
    }
}
