/*
 * Train message of type TYPE_PLAN that also reads the instance id and plan id back out of the
 * inherited data under the keys instanceId and id. isAdd is a flag held only on this object and is
 * not part of the message data.
 */
package com.wu.main.presenter.im.message.custom.train;

import com.dravoza.haochang.utils.JsonUtils;
import com.tencent.imsdk.TIMMessage;
import com.wu.main.presenter.im.message.custom.TrainMessage;

public class PlanMessage extends TrainMessage{
    private boolean isAdd;

    public PlanMessage(TIMMessage message) {
        super(message);
    }

    public PlanMessage(String instanceId,int planId,String planName){
        buildMessage(TYPE_PLAN,instanceId,planId,planName);
    }


    public String getInstanceId(){
        return JsonUtils.getString(data,"instanceId");
    }

    public String getPlanId(){
        return JsonUtils.getString(data,"id");
    }

    public void setAdd(boolean add){
        isAdd =add;
    }

    public boolean isAdd(){
        return isAdd;
    }
}
