/*
 * Holds a user's progress on one course (the course id, createTime and passCount), stored in the
 * MyCourseProgress table, built from server JSON and parcelled inside CourseInfo.
 */
package com.wu.main.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.wu.main.app.base.BaseUserInfo;

import org.json.JSONObject;

@DatabaseTable(tableName = MyCourseProgress.TABLE_NAME)
public class MyCourseProgress implements Parcelable {

    public static final String TABLE_NAME = "MyCourseProgress";

    @DatabaseField(columnName = "coursesId")
    private int  coursesId;
    @DatabaseField(columnName = "createTime")
    private long createTime;
    @DatabaseField(columnName = "passCount")
    private int passCount;
    @DatabaseField(columnName = "userId")
    private int  userId;

    /**
     * ORMLite builds instances through this no-argument constructor when reading rows.
     */
    public MyCourseProgress() {
    }

    /**
     * A null object leaves every field at 0, including userId. Otherwise missing keys also give 0,
     * and userId comes from BaseUserInfo.getUserId() instead of the JSON, tying the row to that
     * id.
     */
    public MyCourseProgress(JSONObject courseProgress) {
        if (courseProgress != null) {
            coursesId = courseProgress.optInt("coursesId");
            createTime = courseProgress.optLong("createTime");
            passCount = courseProgress.optInt("passCount");
            userId = BaseUserInfo.getUserId();
        }
    }

    public int getCoursesId() {
        return coursesId;
    }

    public MyCourseProgress setCoursesId(int coursesId) {
        this.coursesId = coursesId;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MyCourseProgress setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public int getPassCount() {
        return passCount;
    }

    public MyCourseProgress setPassCount(int passCount) {
        this.passCount = passCount;
        return this;
    }

    public int getUserId() {
        return userId;
    }

    public MyCourseProgress setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.coursesId);
        dest.writeLong(this.createTime);
        dest.writeInt(this.passCount);
        dest.writeInt(this.userId);
    }

    protected MyCourseProgress(Parcel in) {
        this.coursesId = in.readInt();
        this.createTime = in.readLong();
        this.passCount = in.readInt();
        this.userId = in.readInt();
    }

    /**
     * Entry point Android uses to rebuild progress objects, including the one nested in
     * CourseInfo's Parcel.
     */
    public static final Parcelable.Creator<MyCourseProgress> CREATOR = new Parcelable.Creator<MyCourseProgress>() {
        @Override
        public MyCourseProgress createFromParcel(Parcel source) {
            return new MyCourseProgress(source);
        }

        @Override
        public MyCourseProgress[] newArray(int size) {
            return new MyCourseProgress[size];
        }
    };
}
