/*
 * Rest page between skill-practice steps. It shows the current step and marks practice complete
 * when this is the last step. On finish, it either opens the skill results page or moves to the
 * next step and reopens the practice page.
 */
package com.wu.main.controller.activities.course.practise.skill;

import android.content.Context;

import com.wu.main.controller.activities.course.practise.BaseCourseRestActivity;
import com.wu.main.controller.activities.course.practise.CourseStepsActivity;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.info.course.CourseSkillDetailInfo;

/**
 * 休息步骤
 */
public class CourseSkillPractiseRestActivity extends BaseCourseRestActivity {

    private CourseSkillDetailInfo skillDetailInfo;

    static void open(Context context, TrainDetailInfo courseInfo, CourseResult result) {
        open(context, courseInfo, result, 0, 0L, "", "", 0, CourseSkillPractiseRestActivity.class);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // The rest page uses the same step list as the practice page.
        skillDetailInfo = trainInfo.getSkillDetailInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // With 4 steps, step 4 marks practice complete, so onFinish opens the results page.
        isPractiseComplete(trainInfo.getStep() >= skillDetailInfo.getStep().size());
    }

    @Override
    protected void initData() {
        super.initData();
        // Step numbers are 1-based, so step 1 maps to index 0.
        setData(skillDetailInfo.getStep().get(trainInfo.getStep() - 1), skillDetailInfo.getStep().size());
    }

    @Override
    protected void toStepActivity() {
        super.toStepActivity();
        // Passes the 0-based index of the current step.
        CourseStepsActivity.open(this, skillDetailInfo.getStep(), trainInfo.getStep() - 1, trainInfo.getTrainId());
    }

    @Override
    protected void onFinish() {
        if (isComplete) {
            CourseSkillPractiseResultActivity.open(this, result);
        } else {
            // The step is increased before the practice page opens, so that page loads the
            // following step.
            trainInfo.setStep(trainInfo.getStep() + 1);
            CourseSkillPractiseActivity.open(this, trainInfo, result);
        }
        super.onFinish();
    }
}
