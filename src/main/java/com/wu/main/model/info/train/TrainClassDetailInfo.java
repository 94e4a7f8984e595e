/*
 * Holds the details of a workshop that a student can book: name, poster, introduction, price, and
 * the paid and joined flags, all read from a JSON object in the constructor. Only the paid flag
 * can change afterwards, through setPay.
 */
package com.wu.main.model.info.train;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 马厂--我要约课的工作室详情
 */
public class TrainClassDetailInfo
{
    private String workshopName;  // 工作室名称
    private String poster;        // 活动海报
    private String introduction;  // 介绍
    private int cost;             // 价格（分）
    private boolean isPay;        // 已购买（免费的也算）
    private boolean isJoin;       // 已报名

    public TrainClassDetailInfo(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            workshopName = JsonUtils.getString(jsonObject, "workshopName");
            poster = JsonUtils.getString(jsonObject, "poster");
            introduction = JsonUtils.getString(jsonObject, "introduction");
            // The cost is in fen, so 1990 means 19.90 yuan, and it must be divided by 100 for
            // display in yuan.
            cost = JsonUtils.getInt(jsonObject, "cost");
            // The server sends these flags as ints. Only exactly 1 counts as true, so 0, 2 or any
            // other value reads as false.
            isPay = JsonUtils.getInt(jsonObject, "isPay") == 1;
            isJoin = JsonUtils.getInt(jsonObject, "isJoin") == 1;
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

    public String getIntroduction()
    {
        return introduction;
    }

    public int getCost()
    {
        return cost;
    }

    public boolean isPay()
    {
        return isPay;
    }

    public void setPay(boolean pay)
    {
        isPay = pay;
    }

    public boolean isJoin()
    {
        return isJoin;
    }
}
