/*
 * Collects one student's scheduling summary: avatar, nickname, user id and two counters, plus the
 * list of that student's lessons. The constructor reads the summary keys, then builds one
 * StudentClassInfo for each element of the studentClassList array.
 */
package com.wu.main.model.info.train;

import com.dravoza.haochang.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生排课
 */
public class TrainClassStudentCourseInfo
{
    private String avatarId;         // 学生头像id
    private String nickname;        // 学生昵称
    private Integer userId;          // 用户id
    private int finishedCnt;         // 已完成课程数
    private int scheduledCnt;        // 还没有安排的课程数

    /**
     * Starts empty, so a null JSON object or a null or empty studentClassList array still yields
     * an empty list rather than null.
     */
    private ArrayList<StudentClassInfo> list = new ArrayList<>();

    public TrainClassStudentCourseInfo(JSONObject jsonObject)
    {
        if(jsonObject != null)
        {
            avatarId = JsonUtils.getString(jsonObject, "avatarId");
            nickname = JsonUtils.getString(jsonObject, "nickname");
            userId = JsonUtils.getInt(jsonObject, "userId");
            finishedCnt = JsonUtils.getInt(jsonObject, "finishedCnt");
            scheduledCnt = JsonUtils.getInt(jsonObject, "scheduledCnt");
            
            // The array is fetched as a string and parsed by JsonUtils.getJSONArray. Every element
            // is cast to JSONObject, so an element of another JSON type would throw
            // ClassCastException.
            JSONArray jsonArray = JsonUtils.getJSONArray(JsonUtils.getString(jsonObject, "studentClassList"));
            if(jsonArray != null && jsonArray.length() > 0)
            {
                int length = jsonArray.length();
                for(int i = 0; i < length; i++)
                    list.add(new StudentClassInfo((JSONObject) jsonArray.opt(i)));
            }
            
        }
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

    public int getScheduledCnt()
    {
        return scheduledCnt;
    }

    public void setScheduledCnt(int scheduledCnt)
    {
        this.scheduledCnt = scheduledCnt;
    }

    /**
     * Returns the live list, so callers that add or remove items change this object's schedule.
     */
    public ArrayList<StudentClassInfo> getList()
    {
        return list;
    }

    public void setList(ArrayList<StudentClassInfo> list)
    {
        this.list = list;
    }
}
