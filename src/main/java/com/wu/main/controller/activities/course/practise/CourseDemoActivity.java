/*
 * Plays the demonstration video for one step of a breath, intonation or skill training course and
 * moves the user through the remaining steps. receiveParam picks the step list by train type and
 * finishes at once if none is found, so onCreate and setBottomControlZone guard against a null
 * detail. The current step is kept 1-based in mCoursesInfo and read at index step - 1. toNextStep
 * advances it, plays the next video in place for a video step, and otherwise hands off to the
 * practise or result screen and finishes. The CourseResult passed in is carried on to those
 * screens.
 */
package com.wu.main.controller.activities.course.practise;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.controller.activities.course.practise.breath.CourseBreathPractiseActivity;
import com.wu.main.controller.activities.course.practise.breath.PracticeBreathResultActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationPractiseActivity;
import com.wu.main.controller.activities.course.practise.intonation.PracticeIntonationResultActivity;
import com.wu.main.controller.activities.course.practise.skill.CourseSkillPractiseActivity;
import com.wu.main.controller.activities.course.practise.skill.CourseSkillPractiseResultActivity;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.model.info.course.BaseCourseDetailInfo;
import com.wu.main.model.info.course.StepActionModel;
import com.wu.main.model.info.course.StepModel;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;

public class CourseDemoActivity extends BaseCourseDemonActivity {

    /**
     * Step and point data for the current train type. It stays null for any type other than 0, 1
     * or 2, which makes receiveParam finish the activity.
     */
    private BaseCourseDetailInfo mDetailInfo;

    private TrainDetailInfo mCoursesInfo;

    private ImageViewWithEffects mControlPlayBtn;
    private BaseTextView mStepIndexTv;
    private BaseTextView mStepNameTv;
    /**
     * Result carried between the demo, practise and result screens. When it is null, reaching the
     * last step opens no result screen.
     */
    private CourseResult result;

    @Override
    protected void receiveParam() {
        mCoursesInfo = getIntent().getParcelableExtra("courseInfo");
        result = getIntent().getParcelableExtra("result");
        // The train type selects the detail list: 0 breath, 1 intonation, 2 skill. The same codes
        // later choose the practise and result activities.
        switch (mCoursesInfo.getTrainType()) {
            case 0:
                mDetailInfo = mCoursesInfo.getBreathDetailInfo();
                break;
            case 1:
                mDetailInfo = mCoursesInfo.getIntonationDetailInfo();
                break;
            case 2:
                mDetailInfo = mCoursesInfo.getSkillDetailInfo();
                break;
            default:
                break;
        }
        // super.receiveParam is skipped when no detail exists, so the base setup runs only for a
        // usable course.
        if (mDetailInfo == null) {
            finish();
        } else {
            super.receiveParam();
        }
    }

    public static void open(Context context, TrainDetailInfo courseInfo,CourseResult result) {
        Intent intent = new Intent(context, CourseDemoActivity.class);
        intent.putExtra("courseInfo", courseInfo);
        intent.putExtra("result",result);
        context.startActivity(intent);
    }


    @Override
    protected String buildTalkingDataName() {
        // For example, train id 7 gives "page_course7_video".
        return "page_course" + mCoursesInfo.getTrainId() + "_video";
    }

    protected boolean isVideo() {
        return true;
    }

    @Override
    protected String url() {
        // Steps are 1-based, so step 2 reads the action list at index 1. Only the first action's
        // video is used.
        final ArrayList<StepActionModel> actionList = mDetailInfo.getStep().get(mCoursesInfo.getStep() - 1).getAction();
        if (CollectionUtils.isEmpty(actionList)) {
            // An empty action list yields an empty path instead of throwing on get(0).
            return "";
        }
        final String mediaName = actionList.get(0).getVideo();
        // The video is read from the course's local resource directory, keyed by train id.
        return SDCardConfig.RESOURCE_COURSE_PATH(mCoursesInfo.getTrainId()) + mediaName;
    }

    @Override
    protected String imageUrl() {
        return AppConfig.getImageUrl(mCoursesInfo.getProloguePicture());
    }

    @Override
    protected View setBottomControlZone() {

        View childView = LayoutInflater.from(this).inflate(R.layout.courses_demo_control_layout, null);
        mControlPlayBtn = (ImageViewWithEffects) childView.findViewById(R.id.control_play_btn);
        mStepIndexTv = (BaseTextView) childView.findViewById(R.id.btv_step);
        mStepIndexTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DIN_Medium.ttf"));
        mStepNameTv = (BaseTextView) childView.findViewById(R.id.btv_stepName);

        mControlPlayBtn.setOnClickListener(this);
        ImageViewWithEffects nextStepBtn = (ImageViewWithEffects) childView.findViewById(R.id.control_next_step);
        nextStepBtn.setOnClickListener(this);
        childView.findViewById(R.id.ll_step).setOnClickListener(this);

        // With no detail, the control views are returned without the step-dependent setup below.
        if (mDetailInfo == null) {
            return childView;
        }
        View point = childView.findViewById(R.id.rl_point);
        // The key-points entry is hidden but keeps its space when there are no point videos, and
        // it is clickable only when some exist.
        if (CollectionUtils.isEmpty(mDetailInfo.getPointVideo())) {
            point.setVisibility(View.INVISIBLE);
        } else {
            point.setOnClickListener(this);
        }
        // The next-step button appears only for courses with more than one step.
        nextStepBtn.setVisibility(mDetailInfo.getStep().size() > 1 ? View.VISIBLE : View.GONE);

        return childView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTitleView.setBgType(TitleView.BLACK_BG);
        mTitleView.setLeftIcon(R.mipmap.public_close);
        // Closing from the title bar asks for confirmation instead of leaving directly.
        mTitleView.setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {

            @Override
            public void onLeftBtnClick() {
                showHintDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early when receiveParam found no detail and has already called finish.
        if (mDetailInfo == null) {
            return;
        }
        bindData(mDetailInfo.getStep().get(mCoursesInfo.getStep() - 1));
        // The timing started here is stopped in the exit dialog's confirm handler.
        BaseApplication.startTiming();
    }

    private void bindData(StepModel step) {
        mTitleView.setTitle(mCoursesInfo.getName());
        //设置 第几步，名称
        mStepNameTv.setText(step.getName());
        // Fills the step counter format with the 1-based current step and the total; for example,
        // step 2 of 5 passes 2 and 5.
        mStepIndexTv.setText(String.format(getString(R.string.course_skill_practise_step_index), mCoursesInfo.getStep(), mDetailInfo.getStep().size()));
    }

    private void showHintDialog() {
        // Touch-outside and the back key are both disabled, so only the buttons close this dialog.
        // Only the positive button does anything.
        new WarningDialog.Builder(CourseDemoActivity.this)
                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                .setNegativeText(R.string.course_skill_practise_exit_button_negative)
                .setPositiveText(R.string.course_skill_practise_exit_button_positive)
                .setContent(R.string.course_skill_practise_exit_hint)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .isDismissOnTouchOutside(false)
                .isDismissOnKeyBack(false)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        BaseApplication.stopTimeing();
                        // Practice data on disk is deleted only when a practise time above 0 was
                        // set. The path is keyed by train id and that time, and deletion runs on
                        // the background serial queue so finish is not held up.
                        if (result != null&&result.getPractiseTime()>0) {
                            final  String courseResultPath = SDCardConfig.PRACTISE_USER_PATH(mCoursesInfo.getTrainId(), result.getPractiseTime());
                            new Task(1, new ITaskHandler() {
                                @Override public void handler(Task task, int msg, Object[] args) {
                                    SDCardUtils.deletePath(courseResultPath);
                                }
                            }).postToBackgroundSerial();
                        }
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onOnlyCancelClick() {
                    }
                }).build().show();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Stays null for clicks that should not be reported, such as the full-screen exit button.
        String talkingId = null;
        switch (v.getId()) {

            case R.id.control_play_btn: {
                talkingId = playBtnClick();
                break;
            }
            case R.id.control_next_step: {
                toNextStep();
                talkingId = "countvideo_btn_next_click";

                break;
            }
            case R.id.full_exit_btn:
                // Leaving full screen after the video has finished advances the step that
                // onPlayComplete skipped while in landscape.
                if (isPlayComplete && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    toNextStep();
                }
                break;
            case R.id.ll_step:
                // The cover image is shown before another screen opens over the video.
                mCoverIv.setVisibility(View.VISIBLE);
                // The steps screen receives the 0-based index of the current step.
                CourseStepsActivity.open(this, mDetailInfo.getStep(), mCoursesInfo.getStep() - 1, mCoursesInfo.getTrainId());
                talkingId = "countvideo_btn_step_click";

                break;
            case R.id.rl_point:
                // Only the points route asks the base class to reinitialise media on resume; the
                // steps route does not.
                setNeedResumeReInitMedia();
                mCoverIv.setVisibility(View.VISIBLE);
                CoursePointsActivity.open(this, mDetailInfo.getPointVideo(), mCoursesInfo.getTrainId());
                talkingId = "countvideo_btn_point_click";
                break;
            default:
                break;
        }
        // Only clicks that set a tracking id are reported, tagged with the train id.
        if (!TextUtils.isEmpty(talkingId)) {
            clickEvent(talkingId, String.valueOf(mCoursesInfo.getTrainId()));
        }
    }

    @Override
    public void onFullScreen() {
        super.onFullScreen();
        // Applies the same landscape rule as the full-screen exit button when the base class
        // reports a full-screen change.
        if (isPlayComplete && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toNextStep();
        }
    }

    private void toNextStep() {
        // At the last step, where the step equals the step count, the flow goes to the result
        // screen. Otherwise the counter is incremented first so the lookups below read the new
        // step; for example, 2 of 3 becomes 3 and is read at index 2.
        if (mCoursesInfo.getStep() == mDetailInfo.getStep().size()) {
            toPractiseResultActivity();
        } else {
            mCoursesInfo.setStep(mCoursesInfo.getStep() + 1);
            StepModel nextStep = mDetailInfo.getStep().get(mCoursesInfo.getStep() - 1);
            // Only a step of type 0 that has actions plays here. Any other step hands off to the
            // practise screen for the train type.
            if (nextStep.getStepType() == 0 && !CollectionUtils.isEmpty(nextStep.getAction())) {
                final String mediaName = mDetailInfo.getStep().get(mCoursesInfo.getStep() - 1).getAction().get(0).getVideo();
                nextMedia(true, true, SDCardConfig.RESOURCE_COURSE_PATH(mCoursesInfo.getTrainId()) + mediaName);
                // The title and step labels are refreshed after the next video has been requested.
                bindData(nextStep);
            } else {
                toPractiseActivity();
            }
        }
    }

    private void toPractiseResultActivity() {
        // Without a result nothing happens and this screen stays open.
        if (result != null) {
            switch (mCoursesInfo.getTrainType()) {
                case 0:
                    PracticeBreathResultActivity.open(this, mCoursesInfo, result, 0, 0L, "", "", 0);
                    break;
                case 1:
                    PracticeIntonationResultActivity.open(this, mCoursesInfo, result, 0, 0L, "", "", 0);
                    break;
                case 2:
                    CourseSkillPractiseResultActivity.open(this, result);
                    break;
                default:
                    break;

            }
            // finish runs for any non-null result, even when the train type matched no case.
            finish();
        }
    }


    private void toPractiseActivity() {
        switch (mCoursesInfo.getTrainType()) {
            case 0:
                CourseBreathPractiseActivity.open(this, mCoursesInfo, result, 0, 0L, "", "", 0);
                break;
            case 1:
                CourseIntonationPractiseActivity.open(this, mCoursesInfo, result, 0, 0L, "", "", 0);
                break;
            case 2:
                CourseSkillPractiseActivity.open(this, mCoursesInfo, result);
                break;
            default:
                break;
        }
        // Finishes regardless of train type, so an unknown type simply closes the demo.
        finish();
    }

    @Override
    protected void onPlayStateChange(boolean isPaused) {
        // When paused it shows the start icon; while playing it shows the suspend icon.
        mControlPlayBtn.setImageResource(isPaused ? R.mipmap.course_practice_star : R.mipmap.course_practice_suspend);
    }

    @Override
    protected void onPlayComplete(boolean hasPlayError) {
        mControlPlayBtn.setImageResource(R.mipmap.course_practice_star);
        // Auto-advance after playback happens only in portrait. In landscape it waits until the
        // user leaves full screen.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            toNextStep();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // mediaManager may not exist yet, hence the null check before pausing.
        if (mediaManager != null) {
            mediaManager.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back leaves full screen by hiding the exit button and switching
        // orientation instead of closing.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullExitBtn.setVisibility(View.GONE);
            onChangeScreenOrientation();
        } else {
            showHintDialog();
        }
    }
}
