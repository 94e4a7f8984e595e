package com.wu.main.presenter.im.message.custom.train;

import com.tencent.imsdk.TIMMessage;
import com.wu.main.presenter.im.message.custom.TrainMessage;

public class LessonMessage extends TrainMessage{
    public LessonMessage(TIMMessage message) {
        super(message);
    }

    public LessonMessage(String instanceId,int planId,String planName){
        // The code 2 here must stay different from HomeworkMessage's 5 and PlanMessage's 4.
        buildMessage(2,instanceId,planId,planName);
    }


}
