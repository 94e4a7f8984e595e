/*
 * Train message of type TYPE_LESSON, either wrapping a received TIMMessage or built from an
 * instance id, plan id and plan name through the inherited buildMessage.
 */
package com.wu.main.presenter.im.message.custom.train;

import com.tencent.imsdk.TIMMessage;
import com.wu.main.presenter.im.message.custom.TrainMessage;

public class LessonMessage extends TrainMessage{
    public LessonMessage(TIMMessage message) {
        super(message);
    }

    public LessonMessage(String instanceId,int planId,String planName){
        // TYPE_LESSON (2) must stay different from HomeworkMessage's 5 and PlanMessage's 4.
        buildMessage(TYPE_LESSON,instanceId,planId,planName);
    }


}
