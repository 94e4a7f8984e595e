/*
 * Holds one lesson of a student's schedule: its place in the sequence, status, start and end
 * times, name and introduction. Instances are built either from a JSON object, by reading six keys
 * through JsonUtils, or from a Parcel. writeToParcel and CREATOR let them be passed between
 * Android components as a Parcelable.
 */
package com.wu.main.model.info.train;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 学生/每节课
 */
public class StudentClassInfo implements Parcelable
{
    private int ordinal;        // 第几节课
    private int status;         // 课程状态
    private long classStartTime;// 课程开始时间
    private long classEndTime;  // 课程结束时间
    private String name;        // 课程名称
    private String introduction;// 课程介绍

    public StudentClassInfo()
    {

    }

    /**
     * Fills the six fields from the JSON keys of the same names; with a null object every field
     * keeps its default, 0 for numbers and null for strings.
     */
    public StudentClassInfo(JSONObject jsonObject)
    {
        if(jsonObject != null)
        {
            ordinal = JsonUtils.getInt(jsonObject, "ordinal");
            status = JsonUtils.getInt(jsonObject, "status");
            classStartTime = JsonUtils.getLong(jsonObject, "classStartTime");
            classEndTime = JsonUtils.getLong(jsonObject, "classEndTime");
            name = JsonUtils.getString(jsonObject, "name");
            introduction = JsonUtils.getString(jsonObject, "introduction");
        }
    }

    public int getOrdinal()
    {
        return ordinal;
    }

    public void setOrdinal(int ordinal)
    {
        this.ordinal = ordinal;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public long getClassStartTime()
    {
        return classStartTime;
    }

    public void setClassStartTime(long classStartTime)
    {
        this.classStartTime = classStartTime;
    }

    public long getClassEndTime()
    {
        return classEndTime;
    }

    public void setClassEndTime(long classEndTime)
    {
        this.classEndTime = classEndTime;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getIntroduction()
    {
        return introduction;
    }

    public void setIntroduction(String introduction)
    {
        this.introduction = introduction;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (two ints, two longs, two
     * strings); a Parcel carries no field names, so reordering one side without the other would
     * mix the values up.
     */
    protected StudentClassInfo(Parcel in)
    {
        ordinal = in.readInt();
        status = in.readInt();
        classStartTime = in.readLong();
        classEndTime = in.readLong();
        name = in.readString();
        introduction = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(ordinal);
        dest.writeInt(status);
        dest.writeLong(classStartTime);
        dest.writeLong(classEndTime);
        dest.writeString(name);
        dest.writeString(introduction);
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor and allocate
     * typed arrays for lists of them.
     */
    public static final Parcelable.Creator<StudentClassInfo> CREATOR = new Parcelable.Creator<StudentClassInfo>()
    {
        @Override
        public StudentClassInfo createFromParcel(Parcel in)
        {
            return new StudentClassInfo(in);
        }

        @Override
        public StudentClassInfo[] newArray(int size)
        {
            return new StudentClassInfo[size];
        }
    };

}
