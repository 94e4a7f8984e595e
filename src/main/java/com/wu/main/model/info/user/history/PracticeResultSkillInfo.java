/*
 * Holds one skill test step. The constructor reads the step index, test type, test name, data
 * file, picture and sound from JSON through JsonUtils and the setters. The audio path, result,
 * upload status and checked flag are filled in only later, through their setters. Every field has
 * a public getter and setter, so the object is fully mutable.
 */
package com.wu.main.model.info.user.history;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 技巧测试结果
 */
public class PracticeResultSkillInfo {

    private int stepIndex;
    private int testType;
    private String testName;
    private String dataFile;
    private String sound;
    private String picture;
    /**
     * Not read from JSON; it stays null until setAudioPath is called, and the same holds for
     * result with setResult.
     */
    private String audioPath;
    private String result;
    /**
     * Typed with the enum nested in PracticeResultBreathInfo instead of one of its own, so its
     * values are shared with that class. It is null until setUploadEnum is called.
     */
    private PracticeResultBreathInfo.PracticeUploadEnum uploadEnum;
    private boolean isChecked = false;

    public PracticeResultSkillInfo(JSONObject jsonObject){
        // A null object returns at once, leaving the ints at 0 and the strings null.
        if (null == jsonObject) {
            return;
        }
        setStepIndex(JsonUtils.getInt(jsonObject, "stepIndex"));
        setTestType(JsonUtils.getInt(jsonObject, "testType"));
        setTestName(JsonUtils.getString(jsonObject, "testName"));
        setDataFile(JsonUtils.getString(jsonObject, "dataFile"));
        setPicture(JsonUtils.getString(jsonObject, "picture"));
        setSound(JsonUtils.getString(jsonObject, "sound"));
    }

    public String getDataFile() {
        return dataFile;
    }

    public void setDataFile(String dataFile) {
        this.dataFile = dataFile;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public PracticeResultBreathInfo.PracticeUploadEnum getUploadEnum() {
        return uploadEnum;
    }

    public void setUploadEnum(PracticeResultBreathInfo.PracticeUploadEnum uploadEnum) {
        this.uploadEnum = uploadEnum;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
