/*
 * Runs a breath practice session, walking through the steps of a breath course where each test
 * step holds a list of actions: play a prompt clip, record the user's breath through the audio
 * engine, or announce a reward or encouragement. startPractise dispatches on the current step
 * model and actionIndex. Playback-finished events and engine result callbacks advance actionIndex
 * and call startPractise again, while nextStep loads the next step or opens the result screen.
 * Engine callbacks hand all view work to Task.postToUI. Each recording is scored against the
 * course's time, stability and power targets, stored in mCourseResult and written to files under
 * courseResultPath.
 */
package com.wu.main.controller.activities.course.practise.breath;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.welrelia.main.AudioEngine;
import com.welrelia.main.TSAEConfig;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.controller.activities.course.practise.BaseCoursePractiseActivity;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.info.course.CourseBreathDetailInfo;
import com.wu.main.model.info.course.StepActionModel;
import com.wu.main.model.info.course.StepModel;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaInfoUtils;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.button.PracticeProgressButton;
import com.wu.main.widget.view.frequency.FrequencyModel;
import com.wu.main.widget.view.frequency.MinOscillogramView;
import com.wu.main.widget.view.frequency.MinSonogramView;
import com.wu.main.widget.view.frequency.SonogramView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * 呼吸练习
 */
public class CourseBreathPractiseActivity extends BaseCoursePractiseActivity implements AudioEngine.OnAudioFrameGroupCallback, AudioEngine.OnAudioFrameResultCallback, AudioEngine.OnAudioEngineTimerCallback {

    private SonogramView mSvSonogram;
    private MinOscillogramView mMov_mini;
    private MinSonogramView mMsvSonogram;
    private BaseTextView mBtvTime, mBtvStability, mBtvPower;
    private BaseTextView mBtvLevelTime, mBtvLevelStability, mBtvLevelPower;
    private View mLlResult, mLlInfo, mLlTip;
    private BaseTextView mBtvPractiseTime;
    private AudioEngine engine;
    private MediaManager mediaManager;
    private CourseBreathDetailInfo breathDetailInfo;
    /**
     * Set in frameResultCallback when all three targets are met. Read by the announce action (type
     * 2) to choose an award clip over an encouragement clip. startPractise resets it to false
     * after dispatching each test action.
     */
    private boolean isPass = false;
    /**
     * Time of the first frame group of the current recording, where 0 means no voice has arrived
     * yet. It is reset when recording starts and checked by engineTimerCallback to detect five
     * seconds of silence.
     */
    private float firstVoiceTime = 0.0f;


    /**
     * Entry point that passes a course and result already in hand; it delegates to the base open
     * with this activity class.
     */
    public static void open(Context context, TrainDetailInfo courseInfo, CourseResult result, int practiceType, long data, String instanceId, String groupId, int ordinal) {
        open(context, courseInfo, result, practiceType, data, instanceId, groupId, ordinal, CourseBreathPractiseActivity.class);
    }

    /**
     * Entry point that passes only a train id; it delegates to the base open with this activity
     * class.
     */
    public static void open(Context context, int trainId, int practiceType, long data, String instanceId, String groupId, int ordinal) {
        open(context, trainId, practiceType, data, instanceId, groupId, ordinal, CourseBreathPractiseActivity.class);
    }

    @Override
    protected void refreshView(boolean loadFromNet) {
        // Keeps an existing result so that scores from earlier steps, for example ones passed back
        // from the rest screen, are not lost.
        if (null == mCourseResult) {
            mCourseResult = new CourseResult(mTrainInfo.getTrainType(), mTrainInfo.getTrainId(), mTrainInfo.getName(), practiseTime);
        }
        breathDetailInfo = mTrainInfo.getBreathDetailInfo();
        this.stepList = breathDetailInfo.getStep();
        mSvSonogram.setStandardValue(breathDetailInfo.getTestPower());
        // 50 is the same maximum passed to setMaxValue for the two other sonogram views in
        // initViews.
        mMsvSonogram.buildView(50, breathDetailInfo.getTestPower(), breathDetailInfo.getTestStability());
        mBtvTime.setText(breathDetailInfo.getTestTime() + "s");
        mBtvStability.setText(breathDetailInfo.getTestStability() + "%");
        mBtvPower.setText(breathDetailInfo.getTestPower() + "");
        // The step number is 1-based while the list is 0-based, so step 1 selects index 0. model
        // must be set before super.refreshView runs.
        model = breathDetailInfo.getStep().get(mTrainInfo.getStep() - 1);
        setStepInfo(model.getName(), mTrainInfo.getStep(), breathDetailInfo.getStep().size());
        super.refreshView(loadFromNet);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Both layouts are attached into containers owned by the base activity, so the
        // findViewById calls below must come after these inflates.
        this.getLayoutInflater().inflate(R.layout.layout_course_practise_breath, this.mRlVoiceView, true);
        this.getLayoutInflater().inflate(R.layout.layout_course_practise_breath_above, this.mRlAboveController, true);
        this.mRlAboveController.setBackgroundColor(CourseBreathPractiseActivity.this.getResources().getColor(R.color.tabbarbackground));
        mBtvTime = (BaseTextView) this.findViewById(R.id.btv_time);
        mBtvStability = (BaseTextView) this.findViewById(R.id.btv_stability);
        mBtvPower = (BaseTextView) this.findViewById(R.id.btv_power);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DIN_Medium.ttf");
        mBtvTime.setTypeface(typeface);
        mBtvStability.setTypeface(typeface);
        mBtvPower.setTypeface(typeface);
        mSvSonogram = (SonogramView) this.findViewById(R.id.ov_oscillogram);
        mMov_mini = (MinOscillogramView) this.findViewById(R.id.mov_oscillogram);
        mMsvSonogram = (MinSonogramView) this.findViewById(R.id.msv_sonogram);
        mBtvLevelTime = (BaseTextView) this.findViewById(R.id.btv_result_time);
        mBtvLevelStability = (BaseTextView) this.findViewById(R.id.btv_result_stability);
        mBtvLevelPower = (BaseTextView) this.findViewById(R.id.btv_result_power);
        mLlResult = this.findViewById(R.id.ll_result);
        mBtvPractiseTime = (BaseTextView) this.findViewById(R.id.btv_practise_time);
        mBtvPractiseTime.setOnClickListener(this);
        mLlTip = this.findViewById(R.id.ll_tip);
        mLlInfo = this.findViewById(R.id.ll_info);
        mMov_mini.setMaxValue(50);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSvSonogram.getLayoutParams();
        // Height is 71% of the screen width, truncated to an int; a 1080 px wide screen gives
        // (int) 766.8 = 766 px.
        layoutParams.height = (int) (DeviceConfig.displayWidthPixels() * 0.71);
        mSvSonogram.setLayoutParams(layoutParams);
        mSvSonogram.setMaxValue(50);
        mPpb = (PracticeProgressButton) this.findViewById(R.id.iv_middle);
        mPpb.setIcon(R.mipmap.course_practice_star);
        mPpb.setOnClickListener(this);

    }

    /**
     * Creates the engine only when none exists. The time-short dialog sets engine to null, so the
     * next call builds a fresh one and registers this activity for all three callback types.
     */
    @Override
    protected void initEngine() {
        super.initEngine();
        if (null == engine) {
            engine = new AudioEngine();
            engine.setOnAudioFrameGroupCallback(this);
            engine.setOnAudioFrameResultCallback(this);
            engine.setOnAudioEngineTimerCallback(this);
        }
    }

    /**
     * Called on every resume, so the shared manager is fetched again and this activity's listener
     * is reattached each time the screen returns.
     */
    private void initMedia() {
        mediaManager = MediaManager._ins().setAutoPlay(true, true).setListener(listener);
    }

    private MediaManager.MediaListener listener = new MediaManager.MediaListener() {
        @Override
        protected void onAction(MediaActionEnum mediaEnum) {
            // Event id 13 marks a finished playback. The warning clip is matched by name and
            // ignored, so the clip played by breathPractiseTimeShortError does not move on to the
            // next action.
            if (mediaEnum.id == 13 && !mediaEnum.obj[0].equals(breathDetailInfo.getWarningAudio())) {//播放播报录音完成
                actionIndex++;
                if (isValid()) {
                    startPractise();
                }
            }
        }
    };

    @Override
    public void onResume() {
        initMedia();
        super.onResume();
    }

    /**
     * Step type 1 is a test step, 2 is a rest step and 0 is skipped. Within a test step, an
     * actionIndex past the last action ends the step.
     */
    @Override
    protected void startPractise() {
        super.startPractise();
        if (model.getStepType() == 1) {//测试关卡
            if (actionIndex >= model.getAction().size()) {
                nextStep();
            } else {
                // The sonogram and the tip and info panels are reset only at the first action, so
                // the prompt and the recording of one step share one display.
                if (actionIndex == 0) {
                    mSvSonogram.reset();
                    mLlTip.setVisibility(View.VISIBLE);
                    mLlInfo.setVisibility(View.VISIBLE);
                }
                StepActionModel actionModel = model.getAction().get(actionIndex);
                // Picks a random clip among those listed; three clips give an index from 0 to 2.
                // The pick stays 0 when the list is empty.
                int listenIndex = 0;
                if (actionModel.getAudio().size() > 0) {
                    listenIndex = new Random().nextInt(actionModel.getAudio().size());
                }
                if (actionModel.getActionType() == 0) {//播放录音
                    // An empty play action is skipped by recursing straight into the next action.
                    if (CollectionUtils.isEmpty(actionModel.getAudio())) {
                        actionIndex++;
                        startPractise();
                        return;
                    } else {
                        mLlResult.setVisibility(View.GONE);
                        mediaManager.play(coursePath + actionModel.getAudio().get(listenIndex), actionModel.getAudio().get(listenIndex));
                    }
                } else if (actionModel.getActionType() == 1) {//开始跟录
                    firstVoiceTime = 0.0f;
                    mLlResult.setVisibility(View.GONE);
                    if (model.getStepType() == 1) {
                        mSvSonogram.reset();
                        // Tells the engine whether a headset is plugged in before it starts. The
                        // recording length comes from the test time, and the output file is named
                        // after the step number, matching the audio path recorded in saveResult.
                        TSAEConfig.setAudioEngineIsMic(MediaInfoUtils.isHeadSetIn);
                        engine.start(courseResultPath + mTrainInfo.getStep() + ".m4a", breathDetailInfo.getTestTime(), 0.03f);
                    }
                } else if (actionModel.getActionType() == 2) {//播报鼓励或奖励
                    // The award and encouragement lists must be non-empty, since Random.nextInt
                    // needs a positive bound.
                    String tipName;
                    if (isPass) {
                        tipName = breathDetailInfo.getAwardAudio().get(new Random().nextInt(breathDetailInfo.getAwardAudio().size()));
                    } else {
                        tipName = breathDetailInfo.getEncourageAudio().get(new Random().nextInt(breathDetailInfo.getEncourageAudio().size()));
                    }
                    mediaManager.play(coursePath + tipName, tipName);
                }
                isPass = false;
            }
        } else if (model.getStepType() == 2) {//休息关卡
            // A rest step hands the running result to the rest screen and closes this one.
            CourseBreathRestActivity.open(this, mTrainInfo, mCourseResult, practiceType, data, instanceId, groupId, ordinal);
            this.finish();
        } else if (model.getStepType() == 0) {
            nextStep();
        }
    }

    @Override
    public void engineTimerCallback(float curSTime, final float maxSTime, final float validTime) {
        System.out.println("CourseBreathPractiseActivity.engineTimerCallback  " + curSTime + "--" + maxSTime + "--" + validTime);
        if (validTime > 0) {//录音有效时间
            new Task(13, new ITaskHandler() {
                @Override
                public void handler(Task task, int msg, Object[] args) {
                    // The elapsed time is curSTime minus validTime, truncated; curSTime 7.8 with
                    // validTime 2.5 gives (int) 5.3 = 5.
                    int curMSTime = (int) (curSTime - validTime);//当前录音时间
                    int maxMSTime = (int) maxSTime;//总录音时间
                    setProgress(curMSTime, maxMSTime);
                }
            }).postToUI();
        } else if (0 == firstVoiceTime && curSTime >= 5) {//收到录音前5秒未收到录音
            new Task(14, new ITaskHandler() {
                @Override
                public void handler(Task task, int msg, Object[] args) {
                    breathPractiseNoVoiceError();
                }
            }).postToUI();
        }
    }

    //带波形的进度回调
    @Override
    public void frameGroupCallback(final float amplitude, final float strength, final float time) {
        // Frames arriving after a manual stop are dropped, so they neither count as first voice
        // nor draw on the sonogram.
        if (!manualStop) {
            if (0 == firstVoiceTime) {
                firstVoiceTime = time;
            }
            System.out.println("amplitude = " + amplitude + "  strength = " + strength + "  time = " + time);
            new Task(10, new ITaskHandler() {
                @Override
                public void handler(Task task, int msg, Object[] args) {
                    mSvSonogram.setVoicePrint(strength, time, 0);
                }
            }).postToUI();
        }
    }

    //结果回调
    @Override
    public void frameResultCallback(final float temp_dur, final float stability, final float strength, final int frameGroupCount) {
        System.out.println("duration + stability + strength = " + temp_dur + "--" + stability + "--" + strength);
        if (super.isValid()) {
            // Durations under 2 seconds are rejected before any scoring or saving.
            if (temp_dur < 2) {//所录结果太短
                new Task(15, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int msg, Object[] args) {
                        breathPractiseTimeShortError();
                    }
                }).postToUI();
            } else {
                // The base call decides whether the step is complete, and scoring happens only
                // when isPractiseCompletedInCurrentStep is then true.
                onActionPractiseCompleted();
                if (isPractiseCompletedInCurrentStep) {
                    // Passing needs all three targets. Duration is rounded, so 9.6 s becomes 10.
                    // Stability is a fraction scaled to a truncated percent, so 0.857 becomes 85.
                    int duration = Math.round(temp_dur);
                    if (duration >= breathDetailInfo.getTestTime() && ((int) (stability * 100)) >= breathDetailInfo.getTestStability() && strength >= breathDetailInfo.getTestPower()) {
                        isPass = true;
                    }
                    // Copies the sonogram data once so the background save and the UI result view
                    // both use the same snapshot.
                    final ArrayList<FrequencyModel> list = new ArrayList<>(mSvSonogram.getData());
                    // saveResult runs on the callback thread before either task is posted, so the
                    // file paths and the pass info are already recorded when the tasks run.
                    final String[] path = saveResult(duration, (int) (stability * 100f), (int) strength);
                    new Task(11, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int msg, Object[] args) {
                            savePractise(list, false, path[0], path[1]);
                        }
                    }).postToBackground();

                    new Task(12, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int msg, Object[] args) {
                            // Each of the three result values is drawn in the normal color when it
                            // meets its target and in the alert color when it falls short.
                            if (model.getStepType() == 1 && !manualStop) {
                                mLlTip.setVisibility(View.GONE);
                                mLlInfo.setVisibility(View.GONE);
                                mLlResult.setVisibility(View.VISIBLE);
                                mMsvSonogram.setSoundData(list);
                                mBtvLevelTime.setText(String.format(Locale.getDefault(), getString(R.string.course_breath_practise_level_result_time), duration));
                                mBtvLevelStability.setText(String.format(Locale.getDefault(), getString(R.string.course_breath_practise_level_result_stability), (int) (stability * 100f)));
                                mBtvLevelPower.setText(String.format(Locale.getDefault(), getString(R.string.course_breath_practise_level_result_power), (int) strength));
                                if (duration >= breathDetailInfo.getTestTime()) {
                                    mBtvLevelTime.setTextColor(getResources().getColor(R.color.black_large));
                                } else {
                                    mBtvLevelTime.setTextColor(getResources().getColor(R.color.alert));
                                }
                                if (((int) (stability * 100f)) >= breathDetailInfo.getTestStability()) {
                                    mBtvLevelStability.setTextColor(getResources().getColor(R.color.black_large));
                                } else {
                                    mBtvLevelStability.setTextColor(getResources().getColor(R.color.alert));
                                }
                                if (((int) strength) >= breathDetailInfo.getTestPower()) {
                                    mBtvLevelPower.setTextColor(getResources().getColor(R.color.black_large));
                                } else {
                                    mBtvLevelPower.setTextColor(getResources().getColor(R.color.alert));
                                }
                            }
                            // A manual stop keeps actionIndex, so a later restart repeats the same
                            // action.
                            if (!manualStop) {
                                actionIndex++;
                            }
                            if (isValid()) {
                                startPractise();
                            }
                        }
                    }).postToUI();
                }

            }
        }
    }

    @Override
    protected void invalidCurrentLevel() {
        super.invalidCurrentLevel();
        if (null != engine) {
            engine.stop();
        }
        if (null != mediaManager) {
            mediaManager.stopPlay();
        }
    }

    @Override
    public void finish() {
        // Stops and releases the media manager after the base finish. Both the rest and the result
        // hand-offs go through this method.
        super.finish();
        if (mediaManager != null) {
            mediaManager.stopPlay();
            mediaManager.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != engine) {
            engine.stop();
            engine.deallocTfsManager();
            engine.release();
        }
    }

    @Override
    protected boolean isValid() {
        return super.isValid() && mediaManager != null;
    }

    /**
     * File names are keyed by step number; step 3 gives 3_point.txt, 3.jpg and 3.m4a. Pass info
     * per target is added only for test steps. Returns the point path first and the thumbnail path
     * second.
     */
    private String[] saveResult(float time, int stability, int strength) {
        String pointPath = courseResultPath + mTrainInfo.getStep() + "_point.txt";
        String thumbPath = courseResultPath + mTrainInfo.getStep() + ".jpg";
        CourseBreathPractiseResult breathPractiseResult = new CourseBreathPractiseResult(mTrainInfo.getTrainId(), practiseTime, mTrainInfo.getStep(), time, stability, strength, model.getStepType(), model.getName());
        breathPractiseResult.setResult(pointPath);
        breathPractiseResult.setAudioPath(courseResultPath + mTrainInfo.getStep() + ".m4a");
        breathPractiseResult.setThumbnailPath(thumbPath);
        mCourseResult.addBreathPractiseResult(breathPractiseResult);
        if (model.getStepType() == 1) {
            mCourseResult.addPassInfo(time >= breathDetailInfo.getTestTime(), stability >= breathDetailInfo.getTestStability(), strength >= breathDetailInfo.getTestPower());
        }
        return new String[]{pointPath, thumbPath};
    }

    /**
     * Writes the points with mode 0 for test steps and 2 otherwise. It then renders the points
     * into the mini oscillogram and exports it as an image to thumbPath. Both image callbacks are
     * empty, so the result of the export is not acted on.
     */
    protected void savePractise(final ArrayList<FrequencyModel> list, boolean isPrint, String pointPath, String thumbPath) {
        CourseUtils.saveAudioPoint(list, pointPath, model.getStepType() == 1 ? 0 : 2);
        mMov_mini.setSoundData(list, isPrint);
        mMov_mini.getImage(thumbPath, new MinOscillogramView.ICreateImageListener() {
            @Override
            public void onSuccess(String path) {

            }

            @Override
            public void failed() {

            }
        });
    }

    @Override
    protected void nextStep() {
        super.nextStep();
        if (mTrainInfo.getStep() > breathDetailInfo.getStep().size()) {
            PracticeBreathResultActivity.open(this, mTrainInfo, mCourseResult, practiceType, data, instanceId, groupId, ordinal);
            this.finish();
        } else {
            model = breathDetailInfo.getStep().get(mTrainInfo.getStep() - 1);
            setStepInfo(model.getName(), mTrainInfo.getStep(), breathDetailInfo.getStep().size());
            // Each new step starts again from its first action.
            actionIndex = 0;
            startPractise();
        }
    }

    @Override
    protected void setProgress(int currentTime, int totalTime) {
        super.setProgress(currentTime, totalTime);
    }

    //静音
    private void breathPractiseNoVoiceError() {
        // The practice is stopped before the dialog is shown. The dialog cannot be closed by an
        // outside tap or the back key, and only onOnlyCancelClick restarts the current action.
        invalidCurrentLevel();
        new WarningDialog.Builder(this)
                .setContent(R.string.course_breath_practise_voice_error_no_voice_warning_tip)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .isDismissOnTouchOutside(false)
                .setPositiveText(R.string.course_breath_practise_voice_error_warning_tip_negative)
                .isDismissOnKeyBack(false)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOnlyCancelClick() {
                        startPractise();
                    }
                })
                .build().show();
    }

    //录音时长过短
    private void breathPractiseTimeShortError() {
        // Stops the engine and playback, then plays the warning clip. The media listener ignores
        // that clip, so its end does not advance actionIndex.
        invalidCurrentLevel();
        if (null != mediaManager) {
            mediaManager.play(coursePath + breathDetailInfo.getWarningAudio(), breathDetailInfo.getWarningAudio());
        }
        new WarningDialog.Builder(this)
                .setContent(R.string.course_breath_practise_voice_error_warning_tip)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                .isDismissOnTouchOutside(false)
                .setNegativeText(R.string.course_breath_practise_voice_error_warning_tip_negative)
                .setPositiveText(R.string.course_breath_practise_voice_error_warning_tip_positive)
                .isDismissOnKeyBack(false)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        if (null != mediaManager) {
                            mediaManager.stopPlay();
                        }
                        toMuteActivity(true);
                        manualStop = false;
                        engine.deallocTfsManager();
                        engine = null;
                    }

                    @Override
                    public void onNegativeClick() {
                        if (null != mediaManager) {
                            mediaManager.stopPlay();
                        }
                        startPractise();
                    }

                    @Override
                    public void onOnlyCancelClick() {

                    }
                })
                .build().show();
    }
}
