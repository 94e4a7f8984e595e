/*
 * Holds the display data for one course in the training shop, read once from a JSON object: id,
 * name, poster picture, original price, discounted cost and a status. Only the status can be
 * changed afterwards.
 */
package com.wu.main.model.info.train;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 训练商城展示信息
 */
public class TrainMallInfo
{
    private int lessonId;      // 课程id
    private String name;     // 课程名称
    private String picture;// 课程海报

    private int price; // 课程原价

    private int cost; // 课程折扣价

    /**
     * Stored as a long even though lessonStatusBuy is an int; the -1 widens to -1L on assignment.
     */
    private long lessonStatus; // 状态

    public TrainMallInfo(JSONObject jsonObject)
    {
        if(jsonObject != null)
        {
            lessonId = JsonUtils.getInt(jsonObject, "lessonId");
            name = JsonUtils.getString(jsonObject, "name");
            picture = JsonUtils.getString(jsonObject, "picture");
            price = JsonUtils.getInt(jsonObject, "price");
            cost = JsonUtils.getInt(jsonObject, "cost");
            lessonStatus = JsonUtils.getLong(jsonObject, "lessonStatus");
        }
    }

    public int getLessonId()
    {
        return lessonId;
    }

    public String getName()
    {
        return name;
    }

    public String getPicture()
    {
        return picture;
    }

    public int getPrice()
    {
        return price;
    }

    public long getLessonStatus()
    {
        return lessonStatus;
    }

    public void setLessonStatus(long lessonStatus)
    {
        this.lessonStatus = lessonStatus;
    }

    /**
     * Marks the course as purchasable by setting the status to lessonStatusBuy, which is -1;
     * setLessonStatus(-1) has the same effect.
     */
    public void setLessonStatusBuy()
    {
        lessonStatus = lessonStatusBuy;
    }

    public int getCost()
    {
        return cost;
    }

    protected final int lessonStatusBuy = -1;// 状态-1，现在可购买
}
