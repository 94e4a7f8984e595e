/*
 * Holds one rating that a teacher received, read field by field from a JSON object in the
 * constructor and read-only afterwards.
 */
package com.wu.main.model.info.train;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 老师收到的评价
 */
public class TeacherRatingInfo
{
    private String avatarId;     // 学生头像id
    private String nickname;     // 学生昵称
    private long ratingTime;     // 评价时间
    private String content;      // 评价内容
    private int star;            // 星级
    private String workshopName; // 工作室名称

    public TeacherRatingInfo(JSONObject jsonObject)
    {
        // A null object is tolerated: every field keeps its default, so the strings are null and
        // ratingTime and star are 0.
        if (jsonObject != null)
        {
            avatarId = JsonUtils.getString(jsonObject, "avatarId");
            nickname = JsonUtils.getString(jsonObject, "nickname");
            // The rating time is read as a long, unlike the int fields, so a time value beyond the
            // int range still fits.
            ratingTime = JsonUtils.getLong(jsonObject, "ratingTime");
            content = JsonUtils.getString(jsonObject, "content");
            star = JsonUtils.getInt(jsonObject, "star");
            workshopName = JsonUtils.getString(jsonObject, "workshopName");
        }
    }

    public String getAvatarId()
    {
        return avatarId;
    }

    public String getNickname()
    {
        return nickname;
    }

    public long getRatingTime()
    {
        return ratingTime;
    }

    public String getContent()
    {
        return content;
    }

    public int getStar()
    {
        return star;
    }

    public String getWorkshopName()
    {
        return workshopName;
    }
}
