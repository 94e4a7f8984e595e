/*
 * Records the download state of one course as an ORMLite row keyed by trainId, with name, local
 * path, status, size and creation time. Setters return the object so that calls can be chained. A
 * row counts as downloaded only when downStatus equals STATUS_DOWN_COMPLETE, and a UI selection
 * flag rides along without being stored.
 */
package com.wu.main.entity.course;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 课程下载信息
 *
 */
@DatabaseTable(tableName = TrainDownInfo.TABLE_NAME)
public class TrainDownInfo
{
    public static final int STATUS_DOWN_COMPLETE = 0;//下载完成
    public static final String TABLE_NAME = "TrainDownInfo";//数据库表名
    /**
     * trainId is the table key, so each course has at most one row. It is a long here, while the
     * course classes hold it as an int.
     */
    @DatabaseField(columnName = "trainId", id = true)
    private long trainId;//课程ID

    @DatabaseField(columnName = "courseName")
    private String courseName;//课程名字
    @DatabaseField(columnName = "courseLocalPath")
    private String courseLocalPath;//课程本地地址
    /**
     * Starts at -1, which differs from STATUS_DOWN_COMPLETE, so a new object reports isDown()
     * false until its status is set to 0.
     */
    @DatabaseField(columnName = "downStatus")
    private int downStatus = -1;//下载状态
    @DatabaseField(columnName = "fileSize")
    private long fileSize;//文件大小(ROM)
    @DatabaseField(columnName = "createTime")
    private long createTime;

    /**
     * Selection state for a list UI. It has no DatabaseField, so it is never stored and reloaded
     * rows start unchecked.
     */
    private boolean checked = false;

    /**
     * Column names for query builders; they must stay equal to the columnName values above.
     */
    public static final String TRAIN_ID = "trainId";//查询语句字段名(该字段名和变量相同)
    public static final String DOWNLOAD_STATUS = "downStatus";
    public static final String FILE_SIZE = "fileSize";

    public long getTrainId()
    {
        return trainId;
    }

    public TrainDownInfo setTrainId(long trainId)
    {
        this.trainId = trainId;
        return this;
    }

    public String getCourseName()
    {
        return courseName;
    }

    public TrainDownInfo setCourseName(String courseName)
    {
        this.courseName = courseName;
        return this;
    }

    public String getCourseLocalPath()
    {
        return courseLocalPath;
    }

    public TrainDownInfo setCourseLocalPath(String courseLocalPath)
    {
        this.courseLocalPath = courseLocalPath;
        return this;
    }

    public int getDownStatus()
    {
        return downStatus;
    }

    public TrainDownInfo setDownStatus(int downStatus)
    {
        this.downStatus = downStatus;
        return this;
    }

    public boolean isDown()
    {
        return downStatus == STATUS_DOWN_COMPLETE;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public TrainDownInfo setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
        return this;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public TrainDownInfo setCreateTime(long createTime)
    {
        this.createTime = createTime;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Flips the flag, so two calls restore the previous state.
     */
    public void check() {
        checked = !checked;
    }
}
