/*
 * Holds one intonation test step read from JSON: step index, test type and name, data file,
 * picture, sound, five hit-grade counts from perfect down to miss, and a float score. After
 * construction only the sound, the data file, the upload status and the checked flag can change,
 * and the upload status uses the nested two-value enum.
 */
package com.wu.main.model.info.user.history;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 调准测试结果--每次测试json
 */
public class IntonationTestItem {

    private String dataFile;//成绩文件
    private int stepIndex;//测试步骤
    private String testName;//测试名称
    private int testType;//测试类型
    private String picture;//图片
    private String sound;//声音
    private int perfect;
    private int good;
    private int normal;
    private int bad;
    private int miss;
    private float score;//分数
    /**
     * Selection flag that is never read from JSON; every new item starts unchecked.
     */
    private boolean isChecked = false;

    /** 校准节点上传到服务器类型 */
    private PracticeUploadEnum mUploadStatus;
    /** 调准测试结果--上传状态枚举 */
    public enum PracticeUploadEnum{
        NOSOUND,//无声音pcm
        HASSOUND//有声音Pcm
    }

    /**
     * Uses the org.json opt methods, so a missing or non-numeric int key gives 0 and a missing
     * string key gives an empty string. info must not be null, because it is dereferenced
     * directly.
     */
    public IntonationTestItem(JSONObject info){
        stepIndex = info.optInt("stepIndex");
        testType = info.optInt("testType");
        testName = info.optString("testName");
        dataFile = info.optString("dataFile");
        stepIndex = info.optInt("stepIndex");
        picture = info.optString("picture");
        sound = info.optString("sound");
        perfect = info.optInt("perfect");
        good = info.optInt("good");
        normal = info.optInt("normal");
        bad = info.optInt("bad");
        miss = info.optInt("miss");
        // Unlike the other fields, the score is read through JsonUtils.getFloat.
        score = JsonUtils.getFloat(info, "score");
    }

    public String getDataFile() {
        return dataFile;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public String getTestName() {
        return testName;
    }

    public int getTestType() {
        return testType;
    }

    public String getPicture() {
        return picture;
    }

    public String getSound() {
        return sound;
    }

    public int getPerfect() {
        return perfect;
    }

    public int getGood() {
        return good;
    }

    public int getNormal() {
        return normal;
    }

    public int getBad() {
        return bad;
    }

    public int getMiss() {
        return miss;
    }

    public float getScore() {
        return score;
    }

    public PracticeUploadEnum getUploadStatus() {
        return mUploadStatus;
    }

    public void setUploadStatus(PracticeUploadEnum uploadStatus) {
        this.mUploadStatus = uploadStatus;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setDataFile(String dataFile) {
        this.dataFile = dataFile;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
