/*
 * Plain holder for one row of a breath or intonation test result: the values parsed from JSON, the
 * standard thresholds, the pass flags, the paths to a local recording, an upload state and a
 * selection flag. The pass flags are stored, not derived. Changing testPower, testTime or
 * testStability leaves the matching flag as it was, and PracticeDetailInfo computes the flags once
 * when a row is built.
 */
package com.wu.main.model.info.user.history;

/**
 * <p>Description: 气息/音调 测试结果<br/>
 */
public class PracticeResultBreathInfo {
    /**
     * Compared with a local record's level in PracticeDetailInfo to find the device recording for
     * this row.
     */
    private int stepIndex;
    private String testName;
    private int testType;
    private String dataFile; // 结果数据文件
    private String picture; // 指导图片
    private String sound; // 指导音频
    private int testPower; // 测试力度
    private int testStability;// 测试稳定性
    private boolean testPowerStandard;// 测试力度是否达标
    private int testTime;// 测试时长
    private boolean testTimeStandard;// 测试时长是否达标
    private boolean testStabilityStandard;// 测试稳定性是否达标
    /**
     * This is null until it is set. PracticeDetailInfo always sets it, to NOSOUND first and then
     * to HASSOUND when a local file exists.
     */
    private PracticeUploadEnum uploadEnum;
    /**
     * This is set only when a local recording was found. It stays null for rows built from server
     * data alone.
     */
    private String audioPath;// 结果的音频
    /**
     * Set alongside audioPath from the same local record.
     */
    private String result;

    /**
     * Thresholds copied from the test's shared "standard" block, so every row of one test carries
     * the same three values.
     */
    private int stdTime;
    private int stdPower;
    private int stdStability;
    /**
     * A UI selection state that no parsing code here touches.
     */
    private boolean isChecked = false;// 是否被选择

    public int getStepIndex() {
        return stepIndex;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public String getDataFile() {
        return dataFile;
    }

    public void setDataFile(String dataFile) {
        this.dataFile = dataFile;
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

    public int getTestPower() {
        return testPower;
    }

    public void setTestPower(int testPower) {
        this.testPower = testPower;
    }

    public int getTestStability() {
        return testStability;
    }

    public void setTestStability(int testStability) {
        this.testStability = testStability;
    }

    public int getTestTime() {
        return testTime;
    }

    public void setTestTime(int testTime) {
        this.testTime = testTime;
    }

    /**
     * 获取测试力度是否达标。
     */
    public boolean isTestPowerStandard() {
        return testPowerStandard;
    }

    /**
     * The value is taken as given. There is no check against testPower or stdPower.
     */
    public void setTestPowerStandard(boolean testPowerStandard) {
        this.testPowerStandard = testPowerStandard;
    }

    public boolean isTestTimeStandard() {
        return testTimeStandard;
    }

    public void setTestTimeStandard(boolean testTimeStandard) {
        this.testTimeStandard = testTimeStandard;
    }

    public boolean isTestStabilityStandard() {
        return testStabilityStandard;
    }

    public void setTestStabilityStandard(boolean testStabilityStandard) {
        this.testStabilityStandard = testStabilityStandard;
    }

    public PracticeUploadEnum getUploadEnum() {
        return uploadEnum;
    }

    public void setUploadEnum(PracticeUploadEnum uploadEnum) {
        this.uploadEnum = uploadEnum;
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

    public int getStdTime() {
        return stdTime;
    }

    public void setStdTime(int stdTime) {
        this.stdTime = stdTime;
    }

    public int getStdPower() {
        return stdPower;
    }

    public void setStdPower(int stdPower) {
        this.stdPower = stdPower;
    }

    public int getStdStability() {
        return stdStability;
    }

    public void setStdStability(int stdStability) {
        this.stdStability = stdStability;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * The upload state of a row. HASSOUND is assigned only after a local audio file has been
     * confirmed to exist.
     */
    public enum PracticeUploadEnum {
        NOSOUND, // 没有本地录音
        HASSOUND; // 有本地录音
    }
}
