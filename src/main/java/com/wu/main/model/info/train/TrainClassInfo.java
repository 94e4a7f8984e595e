/*
 * Holds one workshop of the booking list. The id, poster and intro video come from JSON, while
 * mute is view state only: it starts as true and changes only through setMute.
 */
package com.wu.main.model.info.train;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 马厂--约课列表的工作室
 */
public class TrainClassInfo
{
    private Integer workshopId;   // 工作室id
    private String poster;        // 活动海报
    private String video;         // 介绍视频
    private boolean mute = true;  // 视频静音(本地状态)

    /**
     * A null object leaves workshopId null and both strings null.
     */
    public TrainClassInfo(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            workshopId = JsonUtils.getInt(jsonObject, "workshopId");
            poster = JsonUtils.getString(jsonObject, "poster");
            video = JsonUtils.getString(jsonObject, "video");
        }
    }

    public Integer getWorkshopId()
    {
        return workshopId;
    }

    public String getPoster()
    {
        return poster;
    }

    public String getVideo()
    {
        return video;
    }

    public boolean isMute()
    {
        return mute;
    }

    public void setMute(boolean mute)
    {
        this.mute = mute;
    }
}
