/*
 * Holds a student's schedule for one workshop: the workshop, teacher and timing fields, plus one
 * StudentClassInfo per lesson, all read from a JSON object in the constructor. The lesson list is
 * created together with the object and is never reassigned, so getStudentClassList never returns
 * null. The list is empty when the JSON object is null or has no lessons.
 */
package com.wu.main.model.info.train;

import com.dravoza.haochang.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生的工作室排课
 */
public class TrainClassScheduleInfo
{
    private String workshopName;        // 工作室名称
    private String poster;              // 活动海报
    private String nickname;            // 老师昵称
    private int type;                   // 课程类型 0普通课程,1一天课时为1-1
    private long startDate;             // 上课起始时间
    private int classHourTime;          // 课时
    private int classHourEveryweek;     // 每周课时
    private List<StudentClassInfo> studentClassList = new ArrayList<>(); // 每节课

    public TrainClassScheduleInfo(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            workshopName = JsonUtils.getString(jsonObject, "workshopName");
            poster = JsonUtils.getString(jsonObject, "poster");
            nickname = JsonUtils.getString(jsonObject, "nickname");
            type = JsonUtils.getInt(jsonObject, "type");
            startDate = JsonUtils.getLong(jsonObject, "startDate");
            classHourTime = JsonUtils.getInt(jsonObject, "classHourTime");
            classHourEveryweek = JsonUtils.getInt(jsonObject, "classHourEveryweek");
            JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "studentClassList");
            // A missing array counts as length 0, so the loop is skipped and the list stays empty.
            // An array of three entries gives three StudentClassInfo objects, in array order.
            int length = jsonArray == null ? 0 : jsonArray.length();
            for (int i = 0; i < length; i++)
                studentClassList.add(new StudentClassInfo(jsonArray.optJSONObject(i)));
        }
    }

    public String getWorkshopName()
    {
        return workshopName;
    }

    public String getPoster()
    {
        return poster;
    }

    public String getNickname()
    {
        return nickname;
    }

    public int getType()
    {
        return type;
    }

    public long getStartDate()
    {
        return startDate;
    }

    public int getClassHourTime()
    {
        return classHourTime;
    }

    public int getClassHourEveryweek()
    {
        return classHourEveryweek;
    }

    /**
     * Returns the list held by this object, not a copy, so any change the caller makes shows up
     * here too.
     */
    public List<StudentClassInfo> getStudentClassList()
    {
        return studentClassList;
    }
}
