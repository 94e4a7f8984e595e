/*
 * Course list entry that keeps the pass count, course id and start time as strings exactly as read
 * from JSON. Its setters return this for chaining.
 */
package com.wu.main.model.info.course;

import org.json.JSONObject;

public class CoursesListInfo {

    /**
     * 通过人数
     */
    private String passCount;
    /**
     * 课程id
     */
    private String coursesId;
    /**
     * 开课时间
     */
    private String createTime;

    /**
     * optString yields an empty string for a missing key and keeps numbers in their string form.
     */
    public CoursesListInfo(JSONObject jo) {
        passCount = jo.optString("passCount");
        coursesId = jo.optString("coursesId");
        createTime = jo.optString("createTime");
    }

    public String getPassCount() {
        return passCount;
    }

    public CoursesListInfo setPassCount(String passCount) {
        this.passCount = passCount;
        return this;
    }

    public String getCoursesId() {
        return coursesId;
    }

    public CoursesListInfo setCoursesId(String coursesId) {
        this.coursesId = coursesId;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public CoursesListInfo setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }
}
