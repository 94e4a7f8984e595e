/*
 * A rest screen shown between the steps of an intonation practice; it reads the step list from the
 * train info that the base class receives and reports which step was just done.
 * trainInfo.getStep() counts from 1, so it is used minus one as a list index. When the rest
 * finishes, the last step leads to the result screen; any other step moves the counter on by one
 * and reopens the practice screen.
 */
package com.wu.main.controller.activities.course.practise.intonation;

import android.content.Context;

import com.wu.main.controller.activities.course.practise.BaseCourseRestActivity;
import com.wu.main.controller.activities.course.practise.CourseStepsActivity;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.info.course.CourseIntonationDetailInfo;

/**
 * <p>
 * 练声课-休息Activity
 * </p>
 */
@SuppressWarnings("all")
public class CourseIntonationPractiseRestActivity extends BaseCourseRestActivity
{
    /**
     * 信息
     */
    private CourseIntonationDetailInfo intonationDetailInfo;

    /**
     * 打开Activity
     *
     * @param context
     * @param courseInfo 课程信息
     * @param result     课程结果
     */
    static void open(Context context, TrainDetailInfo courseInfo, CourseResult result)
    {
        // Only the course info and result are passed on; the other arguments are fixed as zero or
        // empty strings.
        open(context, courseInfo, result, 0, 0L, "", "", 0, CourseIntonationPractiseRestActivity.class);
    }

    @Override
    protected void receiveParam()
    {
        super.receiveParam();
        // Read after the base class has received its parameters, since it comes from trainInfo.
        intonationDetailInfo = trainInfo.getIntonationDetailInfo();
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        // The practice counts as complete once the step counter reaches the list size: with 3
        // steps, step 3 is complete and step 2 is not.
        isPractiseComplete(trainInfo.getStep() >= intonationDetailInfo.getStep().size());
    }

    @Override
    protected void initData()
    {
        super.initData();
        setData(intonationDetailInfo.getStep().get(trainInfo.getStep() - 1), intonationDetailInfo.getStep().size());
    }

    @Override
    protected void toStepActivity()
    {
        super.toStepActivity();
        // The step index is passed zero-based, like the index used by setData.
        CourseStepsActivity.open(this, intonationDetailInfo.getStep(), trainInfo.getStep() - 1, trainInfo.getTrainId());
    }

    @Override
    protected void onFinish()
    {
        /**
         * 完成，直接跳转到结果页面
         *   否则，进入练习页面
         */
        if(isComplete)
            PracticeIntonationResultActivity.open(this, trainInfo, result, practiceType, data, instanceId, groupId, ordinal);
        else
        {
            // The counter is moved on before the practice screen opens, so that screen gets the
            // next step.
            trainInfo.setStep(trainInfo.getStep() + 1);
            CourseIntonationPractiseActivity.open(this, trainInfo, result, practiceType, data, instanceId, groupId, ordinal);
        }
        // The base onFinish runs only after the next screen has been started.
        super.onFinish();
    }
}
