/*
 * Shows the rest screen between intonation steps. It lists the results of the sung steps just
 * finished, against the course standard. Leaving the screen opens either the final result screen
 * or the practice screen for the next step. The step number and the CourseResult are passed on, so
 * practice picks up where it stopped.
 */
package com.wu.main.controller.activities.course.practise.intonation;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.R;
import com.wu.main.controller.activities.course.practise.BaseCourseRestActivity;
import com.wu.main.controller.activities.course.practise.CourseStepsActivity;
import com.wu.main.controller.adapters.course.CourseIntonationRestAdapter;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.info.course.CourseIntonationDetailInfo;
import com.wu.main.model.info.course.StepModel;
import com.wu.main.widget.gridview.NoScrollGridView;

public class CourseIntonationRestActivity extends BaseCourseRestActivity{

    private CourseIntonationDetailInfo intonationDetailInfo;

    private NoScrollGridView mGvResult;

    public static void open(Context context,TrainDetailInfo trainDetailInfo,CourseResult result,int practiceType, long data, String instanceId, String groupId, int ordinal){
        open(context,trainDetailInfo,result,practiceType, data, instanceId, groupId, ordinal,CourseIntonationRestActivity.class);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        intonationDetailInfo = trainInfo.getIntonationDetailInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The rest counts as the end of the course when its step number is the last one, e.g. step
        // 4 of 4.
        isPractiseComplete(trainInfo.getStep() >= intonationDetailInfo.getStep().size());
        mGvResult = (NoScrollGridView) getLayoutInflater().inflate(R.layout.layout_course_intonation_result_above,mLlResult,true).findViewById(R.id.nsgv_result);
    }

    @Override
    protected void initData() {
        super.initData();
        int index = trainInfo.getStep() - 1;
        setData(intonationDetailInfo.getStep().get(index),intonationDetailInfo.getStep().size());
        if (CollectionUtils.isEmpty(result.getIntonationResultList())){
            mLlResult.setVisibility(View.GONE);
        } else {
            // count the intonation steps directly preceding this rest step
            index = 0;
            // Starts from the step before this rest, which is zero-based getStep() - 2. With steps
            // [sung, sung, rest] and the rest at step 3, indexes 1 and 0 are both sung, so index
            // becomes 2.
            int stepIndex = trainInfo.getStep() - 2;
            while (stepIndex >= 0){
                StepModel previous = intonationDetailInfo.getStep().get(stepIndex);
                if (previous.getStepType() != 1){
                    break;
                }else{
                    index++;
                    stepIndex--;
                }
            }
            // Shows only the last index results, on the rule that results are appended in step
            // order, so the tail of the list belongs to the sung steps just counted.
            mGvResult.setAdapter(new CourseIntonationRestAdapter(this,result.getIntonationResultList().subList(result.getIntonationResultList().size() - index, result.getIntonationResultList().size()),intonationDetailInfo.getStandard()));
        }
    }

    @Override
    protected void toStepActivity() {
        super.toStepActivity();
        // The steps list gets the zero-based index of the current step.
        CourseStepsActivity.open(this,intonationDetailInfo.getStep(),trainInfo.getStep() - 1,trainInfo.getTrainId());
    }

    @Override
    protected void onFinish() {
        if (isComplete) {
            PracticeIntonationResultActivity.open(this,trainInfo,result,practiceType, data, instanceId, groupId, ordinal);
        } else {
            if (!CollectionUtils.isEmpty(result.getIntonationResultList())){
                Log.e("result.size()",result.getIntonationResultList().size()+"");
            }
            if (!CollectionUtils.isEmpty(result.getBreathResultList())){
                Log.e("result.size()",result.getBreathResultList().size()+"");
            }
            // Moves to the step after this rest and reopens practice with the same result, so
            // scores from earlier steps are kept.
            trainInfo.setStep(trainInfo.getStep() + 1);
            CourseIntonationPractiseActivity.open(this,trainInfo,result,practiceType, data, instanceId, groupId, ordinal);
        }
        super.onFinish();
    }

}
