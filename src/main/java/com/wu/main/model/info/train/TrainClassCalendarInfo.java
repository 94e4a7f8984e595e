/*
 * Represents one entry of a class calendar: a scheduled lesson within a workshop, together with
 * the student who attends it. An entry is built from a JSON object, where the student's avatar,
 * nickname and user id come from a nested "student" object, or it is restored from a Parcel
 * written by writeToParcel. Entries compare by start time, so sorting a list of them puts the
 * earliest lesson first.
 */
package com.wu.main.model.info.train;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 课程日历
 */
public class TrainClassCalendarInfo implements Comparable<TrainClassCalendarInfo>, Parcelable
{
    /**
     * workshopId and userId are boxed but start at 0, so an object from the no-argument
     * constructor or from a null JSON object holds 0 here rather than null.
     */
    private Integer workshopId = 0;  // 工作室id
    private Integer userId = 0;      // 用户id
    private String workshopName;     // 工作室名称
    private int type;                // 课程类型
    private int classCount;          // 课程总数
    private int ordinal;             // 第几节课
    private String className;        // 课程名称
    private long classStartTime;     // 上课时间
    private long classEndTime;       // 下课时间
    private int status;              // 课程状态
    private String avatarId;          // 学生头像
    private String nickname;         // 学生昵称
    private int finishedCnt;         // 已完成课程
    /**
     * The JSON constructor never reads this field, so it stays 0 for JSON-built entries until
     * setClassHourTime is called; it does travel through the Parcel.
     */
    private int classHourTime;       // 课时长

    public TrainClassCalendarInfo()
    {

    }

    /**
     * Reads in the same order writeToParcel writes; userId comes before workshopId on both sides,
     * so both must change together if a field is added or moved.
     */
    protected TrainClassCalendarInfo(Parcel in)
    {
        userId = in.readInt();
        workshopId = in.readInt();
        workshopName = in.readString();
        type = in.readInt();
        classCount = in.readInt();
        ordinal = in.readInt();
        className = in.readString();
        classStartTime = in.readLong();
        classEndTime = in.readLong();
        status = in.readInt();
        avatarId = in.readString();
        nickname = in.readString();
        finishedCnt = in.readInt();
        classHourTime = in.readInt();
    }

    /**
     * Reads the lesson fields from the top-level object; a null object leaves every field at its
     * default.
     */
    public TrainClassCalendarInfo(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            workshopId = JsonUtils.getInt(jsonObject, "workshopId");
            workshopName = JsonUtils.getString(jsonObject, "workshopName");
            type = JsonUtils.getInt(jsonObject, "type");
            classCount = JsonUtils.getInt(jsonObject, "classCount");
            ordinal = JsonUtils.getInt(jsonObject, "ordinal");
            className = JsonUtils.getString(jsonObject, "className");
            classStartTime = JsonUtils.getLong(jsonObject, "classStartTime");
            classEndTime = JsonUtils.getLong(jsonObject, "classEndTime");
            status = JsonUtils.getInt(jsonObject, "status");
            // The student entry is read as a string and turned into a JSONObject by
            // JsonUtils.getJSONObject; avatarId, nickname and userId are then taken from that
            // nested object rather than from the top level.
            JSONObject student = JsonUtils.getJSONObject(JsonUtils.getString(jsonObject, "student"));
            avatarId = JsonUtils.getString(student, "avatarId");
            nickname = JsonUtils.getString(student, "nickname");
            userId = JsonUtils.getInt(student, "userId");

            // finishedCnt comes from the top-level object, not from the student object.
            finishedCnt = JsonUtils.getInt(jsonObject, "finishedCnt");
        }
    }

    public Integer getWorkshopId()
    {
        return workshopId;
    }

    public void setWorkshopId(Integer workshopId)
    {
        this.workshopId = workshopId;
    }

    public String getWorkshopName()
    {
        return workshopName;
    }

    public void setWorkshopName(String workshopName)
    {
        this.workshopName = workshopName;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getClassCount()
    {
        return classCount;
    }

    public void setClassCount(int classCount)
    {
        this.classCount = classCount;
    }

    public int getOrdinal()
    {
        return ordinal;
    }

    public void setOrdinal(int ordinal)
    {
        this.ordinal = ordinal;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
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

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getAvatarId()
    {
        return avatarId;
    }

    public void setAvatarId(String avatarId)
    {
        this.avatarId = avatarId;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public int getFinishedCnt()
    {
        return finishedCnt;
    }

    public void setFinishedCnt(int finishedCnt)
    {
        this.finishedCnt = finishedCnt;
    }

    public int getClassHourTime()
    {
        return classHourTime;
    }

    public void setClassHourTime(int classHourTime)
    {
        this.classHourTime = classHourTime;
    }

    /**
     * Orders entries by classStartTime, ascending. For example, start times 1000 and 2000 give a
     * negative result, so the 1000 entry sorts first. Equal start times compare as 0, and a null
     * argument also returns 0.
     */
    @Override
    public int compareTo(@NonNull TrainClassCalendarInfo another)
    {
        if (another == null)
        {
            return 0;
        }

        long startTime = getClassStartTime();
        long anotherStartTime = another.getClassStartTime();
        // Long.compareTo avoids the overflow that subtracting two long times and casting the
        // result to int could produce.
        return Long.valueOf(startTime).compareTo(anotherStartTime);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes fourteen values; this order is the wire format that the Parcel constructor depends
     * on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(userId);
        dest.writeInt(workshopId);
        dest.writeString(workshopName);
        dest.writeInt(type);
        dest.writeInt(classCount);
        dest.writeInt(ordinal);
        dest.writeString(className);
        dest.writeLong(classStartTime);
        dest.writeLong(classEndTime);
        dest.writeInt(status);
        dest.writeString(avatarId);
        dest.writeString(nickname);
        dest.writeInt(finishedCnt);
        dest.writeInt(classHourTime);
    }

    /**
     * Android uses this to recreate entries from a Parcel through the protected constructor and to
     * allocate arrays of them.
     */
    public static final Parcelable.Creator<TrainClassCalendarInfo> CREATOR = new Parcelable.Creator<TrainClassCalendarInfo>()
    {
        @Override
        public TrainClassCalendarInfo createFromParcel(Parcel in)
        {
            return new TrainClassCalendarInfo(in);
        }

        @Override
        public TrainClassCalendarInfo[] newArray(int size)
        {
            return new TrainClassCalendarInfo[size];
        }
    };

}
