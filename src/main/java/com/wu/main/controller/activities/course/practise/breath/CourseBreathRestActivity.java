/*
 * Runs the rest screen between steps of a breath course. It reads the breath detail from the train
 * info, shows the pass rates for time, stability and power, and decides which screen comes next.
 * The step number is 1-based, so step N is at list index N-1. Once that number reaches the step
 * count, onFinish opens the result screen instead of moving on.
 */
package com.wu.main.controller.activities.course.practise.breath;

import android.content.Context;
import android.view.View;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.controller.activities.course.practise.BaseCourseRestActivity;
import com.wu.main.controller.activities.course.practise.CourseStepsActivity;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.info.course.CourseBreathDetailInfo;
import com.wu.main.model.info.course.StepModel;
import com.wu.main.widget.GradientCircleView;

public class CourseBreathRestActivity extends BaseCourseRestActivity {

    /**
     * Ring gauges for the three pass rates, bound in initViews from the inflated layout and filled
     * in initData.
     */
    private GradientCircleView mGcvTime;
    private GradientCircleView mGcvStability;
    private GradientCircleView mGcvPower;

    private BaseTextView mBtvTime;
    private BaseTextView mBtvStability;
    private BaseTextView mBtvPower;

    public static void open(Context context, TrainDetailInfo course, CourseResult result, int type,
                            long data, String instanceId, String groupId, int ordinal) {
        open(context, course, result, type, data, instanceId, groupId, ordinal,
                CourseBreathRestActivity.class);
    }

    /**
     * Set in receiveParam, which must run before initViews, initData and the navigation methods
     * read it.
     */
    private CourseBreathDetailInfo breathDetailInfo;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        breathDetailInfo = trainInfo.getBreathDetailInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Marks the practice complete when the 1-based step reaches the step count. For example,
        // step 3 of 3 gives 3 >= 3, true, while step 2 of 3 stays incomplete.
        isPractiseComplete(trainInfo.getStep() >= breathDetailInfo.getStep().size());
        // Attaches the layout straight into mLlResult, so the returned view is searched for the
        // gauges and labels.
        View view = getLayoutInflater().inflate(R.layout.layout_course_breath_rest_above, mLlResult, true);
        mGcvTime = (GradientCircleView) view.findViewById(R.id.gcv_time);
        mGcvStability = (GradientCircleView) view.findViewById(R.id.gcv_stability);
        mGcvPower = (GradientCircleView) view.findViewById(R.id.gcv_strength);
        mGcvTime.setPASS_COLOR(new int[]{getResources().getColor(R.color.y2), getResources().getColor(R.color.o2)});
        mGcvStability.setPASS_COLOR(new int[]{getResources().getColor(R.color.g3), getResources().getColor(R.color.b1)});
        mGcvPower.setPASS_COLOR(new int[]{getResources().getColor(R.color.r3), getResources().getColor(R.color.r1)});
        mBtvTime = (BaseTextView) view.findViewById(R.id.btv_time);
        mBtvStability = (BaseTextView) view.findViewById(R.id.btv_stability);
        mBtvPower = (BaseTextView) view.findViewById(R.id.btv_strength);
    }

    @Override
    protected void initData() {
        super.initData();
        //休息页面数据
        setData(breathDetailInfo.getStep().get(trainInfo.getStep() - 1), breathDetailInfo.getStep().size());
        int groupLevels = result.getGroupLevels();
        int timePass = result.getTimePass();
        int stabilityPass = result.getStabilityPass();
        int strength = result.getPowerPass();
        // With no levels recorded, the whole result block is hidden and none of the divisions
        // below run.
        if (groupLevels <= 0) {
            mLlResult.setVisibility(View.GONE);
        } else {
            if (groupLevels <= 0) {
                mBtvTime.setText("0");
            } else {
                // Integer percentage rounded down: 3 passed of 4 levels gives 300 / 4 = 75, and 2
                // of 3 gives 66.
                int timePercent = timePass * 100 / groupLevels;
                mBtvTime.setText(String.valueOf(timePercent));
                mGcvTime.setPass(0);
                mGcvTime.setProgress(timePercent);
            }
            if (groupLevels <= 0) {
                mBtvPower.setText("0");
            } else {
                int powerPercent = strength * 100 / groupLevels;
                mBtvPower.setText(String.valueOf(powerPercent));
                mGcvPower.setPass(0);
                mGcvPower.setProgress(powerPercent);
            }
            if (groupLevels <= 0) {
                mBtvStability.setText("0");
            } else {
                int stabilityPercent = stabilityPass * 100 / groupLevels;
                mBtvStability.setText(String.valueOf(stabilityPercent));
                mGcvStability.setPass(0);
                mGcvStability.setProgress(stabilityPercent);
            }
        }
    }



    @Override
    protected void toStepActivity() {
        super.toStepActivity();
        // Opens the step list at the current step's 0-based index.
        CourseStepsActivity.open(this, breathDetailInfo.getStep(),
                trainInfo.getStep() - 1, trainInfo.getTrainId());
    }

    @Override
    protected void onFinish() {
        if (isComplete) {
            PracticeBreathResultActivity.open(this, trainInfo, result, practiceType, data, instanceId, groupId
                    , ordinal);
        } else {
            // Advances the step counter, so the model read at index step-1 is the step after the
            // one just rested.
            trainInfo.setStep(trainInfo.getStep() + 1);
            StepModel model = breathDetailInfo.getStep().get(trainInfo.getStep() - 1);
            // Type 1 opens the breath practice screen, type 2 opens another rest screen, and type
            // 0 or any other value opens nothing.
            if (model.getStepType() == 1) {
                CourseBreathPractiseActivity.open(this, trainInfo, result, practiceType, data, instanceId, groupId
                        , ordinal);
            } else if (model.getStepType() == 2) {
                open(this, trainInfo, result, practiceType, data, instanceId, groupId
                        , ordinal);
            } else if (model.getStepType() == 0) {
            }
        }
        // Runs in both branches, after any next screen has been started.
        super.onFinish();

    }
}
