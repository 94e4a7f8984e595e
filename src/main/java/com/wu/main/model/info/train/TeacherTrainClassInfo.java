/*
 * Holds one workshop of a teacher's class list, parsed from a JSON object in the constructor. The
 * type and status codes are kept as raw ints for the caller to interpret.
 */
package com.wu.main.model.info.train;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 老师约课列表的工作室
 */
public class TeacherTrainClassInfo
{
    private Integer workshopId;  // 工作室id
    private String workshopName; // 工作室名称
    private String poster;       // 活动海报
    private int type;            // 课程类型 0普通课程,1一天课时为1-1
    private long startDate;      // 上课起始时间
    private int status;          // 状态 0未开始,1进行中,2已结束

    public TeacherTrainClassInfo(JSONObject jsonObject)
    {
        // With a null object nothing is set: workshopId and the strings stay null, and type,
        // startDate and status stay 0. By the field codes, that reads as an ordinary course that
        // has not started.
        if (jsonObject != null)
        {
            workshopId = JsonUtils.getInt(jsonObject, "workshopId");
            workshopName = JsonUtils.getString(jsonObject, "workshopName");
            poster = JsonUtils.getString(jsonObject, "poster");
            type = JsonUtils.getInt(jsonObject, "type");
            startDate = JsonUtils.getLong(jsonObject, "startDate");
            status = JsonUtils.getInt(jsonObject, "status");
        }
    }

    public Integer getWorkshopId()
    {
        return workshopId;
    }

    public String getWorkshopName()
    {
        return workshopName;
    }

    public String getPoster()
    {
        return poster;
    }

    public int getType()
    {
        return type;
    }

    public long getStartDate()
    {
        return startDate;
    }

    public int getStatus()
    {
        return status;
    }
}
