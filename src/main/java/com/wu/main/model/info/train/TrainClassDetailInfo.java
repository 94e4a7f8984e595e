package com.wu.main.model.info.train;

import org.json.JSONObject;

/**
 * 马厂--我要约课的工作室详情. Nothing reads its fields yet; the response is taken as it comes.
 */
public class TrainClassDetailInfo
{
    public TrainClassDetailInfo(JSONObject jsonObject)
    {
    }
}
