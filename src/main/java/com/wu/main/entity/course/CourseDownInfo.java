/*
 * Persists one download record per course in the CourseDownInfo table, keyed by courseId, and
 * tracks its download state through the three STATUS constants. Setters return this, so a record
 * can be built in one chained expression before it is saved. The checked flag lives in memory
 * only, for selecting records in a list, and is never written to the table.
 */
package com.wu.main.entity.course;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CourseDownInfo")
public class CourseDownInfo {


    /**
     * Only STATUS_DOWN_COMPLETE counts as downloaded in isDown().
     */
    public static final int STATUS_DOWN_COMPLETE = 0;
    public static final int STATUS_DOWN_ING = 1;
    public static final int STATUS_DOWN_FAILED = 2;

    @DatabaseField(columnName = "courseId", id = true)
    private long     courseId;
    @DatabaseField(columnName = "courseName")
    private String   courseName;
    @DatabaseField(columnName = "courseLocalPath")
    private String   courseLocalPath;
    @DatabaseField(columnName = "downStatus")
    private int      downStatus = -1;
    @DatabaseField(columnName = "fileSize")
    private long     fileSize;
    @DatabaseField(columnName = "creatTime")
    private long     creatTime;
    /**
     * Has no DatabaseField, so a record read back from the table always starts unchecked.
     */
    private boolean checked = false;
    public CourseDownInfo() {
    }

    public long getCourseId() {
        return courseId;
    }

    public CourseDownInfo setCourseId(long courseId) {
        this.courseId = courseId;
        return this;
    }

    public String getCourseName() {
        return courseName;
    }

    public CourseDownInfo setCourseName(String courseName) {
        this.courseName = courseName;
        return this;
    }

    public String getCourseLocalPath() {
        return courseLocalPath;
    }

    public CourseDownInfo setCourseLocalPath(String courseLocalPath) {
        this.courseLocalPath = courseLocalPath;
        return this;
    }

    public int getDownStatus() {
        return downStatus;
    }

    public CourseDownInfo setDownStatus(int downStatus) {
        this.downStatus = downStatus;
        return this;
    }

    public boolean isDown() {
        return downStatus == STATUS_DOWN_COMPLETE;
    }

    public long getFileSize() {
        return fileSize;
    }

    public CourseDownInfo setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public CourseDownInfo setCreatTime(long creatTime) {
        this.creatTime = creatTime;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Flips the selection, so calling it twice returns to the starting value.
     */
    public void check(){
        checked = !checked;
    }

}
