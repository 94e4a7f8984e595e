/*
 * Train message of type TYPE_HOMEWORK: one constructor wraps a received TIMMessage, the other
 * builds a new one from an instance id, plan id and plan name.
 */
package com.wu.main.presenter.im.message.custom.train;

import com.tencent.imsdk.TIMMessage;
import com.wu.main.presenter.im.message.custom.TrainMessage;

public class HomeworkMessage extends TrainMessage{
    public HomeworkMessage(TIMMessage message) {
        super(message);
    }

    public HomeworkMessage(String instanceId,int planId,String planName){
        buildMessage(TYPE_HOMEWORK,instanceId,planId,planName);
    }

}
