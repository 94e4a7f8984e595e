/*
 * Training progress summary: days trained, courses completed and total training time, read from
 * JSON with missing keys as 0. getDayMean derives a per-day average from these values.
 */
package com.wu.main.model.info.course;

import org.json.JSONObject;

/**
 * 课程进度的信息记录
 */
public class CourseProgressInfo {
    /**
     * 训练天数
     */
    private int studyDay;
    /**
     * 已完成课程数
     */
    private int studyDone;
    /**
     * 训练总时长
     */
    private int studyTime;

    public CourseProgressInfo() {
    }

    public CourseProgressInfo(JSONObject courseProgressInfo){
        studyDay = courseProgressInfo.optInt("studyDay");
        studyDone = courseProgressInfo.optInt("studyDone");
        studyTime = courseProgressInfo.optInt("studyTime");
    }

    public int getStudyDay() {
        return studyDay;
    }

    public void setStudyDay(int studyDay) {
        this.studyDay = studyDay;
    }

    public int getStudyDone() {
        return studyDone;
    }

    public void setStudyDone(int studyDone) {
        this.studyDone = studyDone;
    }

    public int getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(int studyTime) {
        this.studyTime = studyTime;
    }

    /**
     * Divides studyTime by 60 and then by the day count, flooring the result; zero days is treated
     * as one day. For example, studyTime 7500 over 5 days gives 7500 / 60 / 5 = 25.
     */
    public int getDayMean() {
        int mean = 0;
        if (studyDay == 0) {
            mean = (int) Math.floor(studyTime / 60F);
        } else
            mean = (int) Math.floor(studyTime / 60F / studyDay);
        return mean;
    }
}
