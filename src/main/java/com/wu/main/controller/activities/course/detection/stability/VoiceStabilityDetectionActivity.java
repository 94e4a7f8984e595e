/*
 * Runs a voice stability test. startDetection plays the guide audio through MediaManager, and when
 * that audio finishes the listener starts StabilityEngine recording to audioPath. The engine then
 * delivers TSStabilityPoint callbacks to stabilityDidGenData, which draws each point and tracks
 * the current voiced run in isLoudVoice, effectStartTime, startIndex and
 * unVolumeCountAfterVolumed. The test ends in one of three ways: a warning after 10 s with no
 * voice, a saved result after a voiced run of at least 3 s followed by two silent points, or a
 * saved result at 120 s. A saved result writes the points, renders a thumbnail and computes a
 * score before the result activity opens. startDetection must reset the run state before each
 * attempt, and resume, back-cancel and the error dialog all call it.
 */
package com.wu.main.controller.activities.course.detection.stability;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.welrelia.main.StabilityEngine;
import com.welrelia.main.TSStabilityPoint;
import com.wu.main.R;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaInfoUtils;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.stabilityview.StabilityCreateImageView;
import com.wu.main.widget.stabilityview.StabilityView;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;

/**
 * 声音稳定性平位测试
 */
public class VoiceStabilityDetectionActivity extends BaseDetectionActivity implements StabilityEngine.TSStabilityDataCallback, TitleView.IOnLeftBtnClickListener
{
    /**
     * This is reset in startDetection, on every voiced point and when a short run is discarded.
     */
    private int unVolumeCountAfterVolumed = 0;//开始有气流之后，连续多少次点没有音量

    /**
     * Bare audio file names from the intent; playback prefixes them with
     * RESOURCE_DETECTION_PATH(checkId), and media events are matched against them by name.
     */
    private String singAudio;
    private String warningAudio;

    /**
     * Created in initData and used only to delay hiding the first-entrance tip; finish removes
     * that pending callback.
     */
    private Handler handler;

    private boolean isLoudVoice;//是否开始增加有效数值
    private float effectStartTime = 0;//有效time开始时间
    /**
     * Set to convertedPoints.size() - 1 when the first voiced point arrives, and used as the
     * inclusive start of the scored sublist.
     */
    private int startIndex = 0;//有效start点的下标
    /**
     * Exclusive end for subList; it is set to convertedPoints.size() just before saving.
     */
    private int endIndex = 0;//有效最后一个点的结束下标

    private StabilityEngine stabilityEngine;
    private StabilityView stabilityView;

    /**
     * The three output paths share one folder, but each takes its own getCurrentTimeMilli call, so
     * their name stems can differ.
     */
    private String audioPath;
    private String pointPath;
    private String thumbPath;
    /**
     * Score from calStability on the effective sublist, truncated to int when passed as "score".
     */
    private float stability;

    private BaseTextView mBtvTimeCount;//计时文本
    private BaseTextView mBtvFirstEntranceTip;//首次进入提示
    private BaseTextView mBtvTimeShort;//声音存续时间过短提示
    private AlphaAnimation mAFadeIn;//声音存续时间过短提示的fadein动画
    private AlphaAnimation mAFadeOut;//声音存续时间过短提示的fadeout动画

    /**
     * Reset in startDetection, so the short-voice tip is triggered at most once per attempt.
     */
    private boolean isShowVoiceShortageAnimation;//是否已显示过音量过短动画

    private MediaManager mediaPlayer;

    private StabilityCreateImageView stability_create_view;

    /**
     * Hides the first-entrance tip with a fade; it is posted with a 5 s delay after the tip fades
     * in.
     */
    private Runnable firstEntrance;

    /**
     * Guide audio length in whole seconds, from event 7; event 9 subtracts the playback position
     * from it to count down.
     */
    private int duration;

    /**
     * Makes the headset check run only on the first resume of this activity.
     */
    private boolean isShowHeadsetTip = true;

    @Override
    protected void receiveParam()
    {
        super.receiveParam();
        singAudio = getIntent().getStringExtra("singAudio");
        warningAudio = getIntent().getStringExtra("warningAudio");
        // checkId selects the folders that SDCardConfig builds for both recordings and resources.
        checkId = DetectionTypeEnum.BREATH_STABILITY.getCheckId();
    }

    /**
     * On the first resume without a headset, shows a dialog that cannot be dismissed and starts
     * detection only from its single button. Otherwise detection starts at once.
     */
    @Override
    protected void onParentResume()
    {
        super.onParentResume();
        if (isShowHeadsetTip)
        {
            isShowHeadsetTip = false;
            if (!MediaInfoUtils.isHeadSetIn)
            {
                new WarningDialog.Builder(this).setContent(R.string.course_practise_headset_warning_tip).setButtonEnum(WarningDialog.warningButtonEnum.single).setPositiveText(R.string.course_practise_headset_warning_positive).isDismissOnTouchOutside(false).isDismissOnKeyBack(false).setListener(new WarningDialog.IOnWarningDialogListener()
                {
                    @Override
                    public void onPositiveClick()
                    {

                    }

                    @Override
                    public void onNegativeClick()
                    {

                    }

                    @Override
                    public void onOnlyCancelClick()
                    {
                        startDetection();
                    }
                }).build().show();
                // Returning here keeps detection from starting while the headset dialog is
                // showing.
                return;
            }
        }

        startDetection();
    }

    @Override
    protected void onResumeFromBackgroundClick()
    {
        super.onResumeFromBackgroundClick();
        startDetection();
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        setContentView(R.layout.layout_voice_stability_detection);

        TitleView tv_title = (TitleView) findViewById(R.id.tv_title);
        tv_title.setTitle(R.string.title_detection_stability).setLeftClickListener(this);

        mBtvTimeCount = (BaseTextView) findViewById(R.id.btv_time_count);
        mBtvFirstEntranceTip = (BaseTextView) findViewById(R.id.btv_first_tip);
        mBtvTimeShort = (BaseTextView) findViewById(R.id.btv_short_time_tip);
        stabilityView = (StabilityView) findViewById(R.id.stability_view);
        stability_create_view = (StabilityCreateImageView) findViewById(R.id.stability_create_view);
        stabilityView.initStabilityViewParam(15, -15);

        // Oval in subcolor used as the countdown badge background.
        ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
        mDrawable.getPaint().setColor(this.getResources().getColor(R.color.subcolor));
        mBtvTimeCount.setBackgroundDrawable(mDrawable);
    }

    @Override
    protected void initData()
    {
        super.initData();
        handler = new Handler();

        String path = SDCardConfig.DETECTION_PATH(checkId);
        // The folder must exist before the engine writes audioPath or saveDetection writes
        // pointPath.
        SDCardUtils.createFolderIfNotExist(path);
        this.audioPath = path + TimeUtils.getCurrentTimeMilli() + ".mp3";
        this.pointPath = path + TimeUtils.getCurrentTimeMilli() + ".txt";
        this.thumbPath = path + TimeUtils.getCurrentTimeMilli() + ".png";

        mAFadeIn = new AlphaAnimation(0.0f, 1.0f);
        mAFadeIn.setDuration(1500);
        mAFadeOut = new AlphaAnimation(1.0f, 0.0f);
        mAFadeOut.setDuration(1500);

        // 显隐动画监听器
        mAFadeIn.setAnimationListener(new SustainTimeShortageAnimationListener(true));
        mAFadeOut.setAnimationListener(new SustainTimeShortageAnimationListener(false));

        mediaPlayer = MediaManager._ins().setAutoPlay(true, true).setListener(listener);
    }

    private MediaManager.MediaListener listener = new MediaManager.MediaListener()
    {

        @Override
        protected void onAction(MediaActionEnum mediaEnum)
        {
            // 7: 准备完成，obj[0]为时长，obj[1]为音频名
            if (mediaEnum.id == 7)
            {
                // Events for the warning audio share this listener, so each branch acts only when
                // the event's name is singAudio.
                if (singAudio.equals(mediaEnum.obj[1]))
                {
                    // Milliseconds to whole seconds, e.g. 12500 / 1000 = 12.
                    duration = ((Integer) mediaEnum.obj[0]) / 1000;
                    mBtvTimeCount.setText(String.valueOf(duration));
                    mBtvTimeCount.setVisibility(View.VISIBLE);
                }
            }
            // 13: 播放结束，obj[0]为音频名
            else if (mediaEnum.id == 13)
            {
                if (singAudio.equals(mediaEnum.obj[0]))
                {
                    mBtvTimeCount.setVisibility(View.GONE);

                    // 首次进入增加提示
                    boolean isFirstEntrance = AppUtils.getVoiceStabilityFirstEntrance();
                    if (isFirstEntrance)
                    {
                        firstEntrance = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Animation mAnimation = AnimationUtils.loadAnimation(VoiceStabilityDetectionActivity.this, R.anim.fade_disappear_300);
                                mAnimation.setAnimationListener(new Animation.AnimationListener()
                                {

                                    @Override
                                    public void onAnimationStart(Animation animation)
                                    {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation)
                                    {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation)
                                    {
                                        mBtvFirstEntranceTip.setVisibility(View.GONE);
                                    }
                                });

                                mBtvFirstEntranceTip.startAnimation(mAnimation);
                            }
                        };

                        mBtvFirstEntranceTip.setVisibility(View.VISIBLE);

                        AlphaAnimation fadein_firstEntrance = new AlphaAnimation(0.5f, 1.0f);
                        fadein_firstEntrance.setDuration(300);
                        // 显隐动画监听器
                        fadein_firstEntrance.setAnimationListener(new Animation.AnimationListener()
                        {

                            @Override
                            public void onAnimationStart(Animation animation)
                            {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                // 5秒后消失
                                handler.postDelayed(firstEntrance, 5000);
                            }
                        });
                        mBtvFirstEntranceTip.startAnimation(fadein_firstEntrance);

                        AppUtils.setVoiceStabilityFirstEntrance(false);
                    }

                    // Recording and point generation start only here, after the guide audio has
                    // finished.
                    stabilityView.startRecord();
                    stabilityEngine.startWithPath(VoiceStabilityDetectionActivity.this.audioPath);
                }
            }
            // 9: 播放进度，obj[0]为当前位置
            else if (mediaEnum.id == 9)
            {
                // Countdown example: duration 12 and position 4300 ms give 12 - 4 = 8. Values
                // below 1 are skipped, so the badge stays at 1 until event 13 hides it.
                int time = duration - ((Integer) mediaEnum.obj[0]) / 1000;
                if (time >= 1)
                {
                    mBtvTimeCount.setText(String.valueOf(time));
                }
            }
        }
    };

    @Override
    protected void initEngine()
    {
        super.initEngine();

        // 声音稳定性测试
        stabilityEngine = new StabilityEngine();
        // Without this registration no points reach stabilityDidGenData.
        stabilityEngine.setTsStabilityDataCallback(this);

    }

    /**
     * 开始声音存续时间过短动画
     */
    private void startVoiceSustainShortageAnimation()
    {
        // Clears any running fade before restarting mAFadeIn; its listener shows the tip, chains
        // the fade-out and then hides the tip.
        this.isShowVoiceShortageAnimation = true;
        mBtvTimeShort.clearAnimation();
        mBtvTimeShort.setAnimation(mAFadeIn);
        mBtvTimeShort.startAnimation(mAFadeIn);
    }

    @Override
    public void onLeftBtnClick()
    {
        this.onBackPressed();
    }

    @Override
    protected void stopDetection()
    {
        // Stops guide playback, the engine and the view together; stabilityDidGenData calls this
        // before copying points, so no new points arrive while saving.
        super.stopDetection();
        if (mediaPlayer != null)
        {
            mediaPlayer.stopPlay();
        }

        if (stabilityEngine != null)
        {
            stabilityEngine.stop();
        }

        stabilityView.stopRecord();
    }

    @Override
    protected void onBackPositive()
    {
        super.onBackPositive();
        finish();
    }

    @Override
    protected void onBackNegative()
    {
        super.onBackNegative();
        // Declining to leave restarts the whole attempt, which resets run state and replays the
        // guide.
        startDetection();
    }

    /**
     * Points are used only while isDetecting() is true. Example: voice starts at t=2.0, then
     * silent points at 4.0 and 4.1 give 4.1 - 2.0 = 2.1 < 3, so the run is discarded and detection
     * continues. Voice from 2.0 to 8.0 and silence at 8.1 give 6.1 ≥ 3, so the run is saved.
     */
    @Override
    public void stabilityDidGenData(final TSStabilityPoint aPoint)
    {
        if (isDetecting())
        {// 点有效

            // 设置界面
            stabilityView.setStabilityPointInfo(aPoint);

            // 底层计算
            if (!isLoudVoice)
            {
                // 一点声音都没有
                if (aPoint.volume > 0)
                {
                    // 第一次检测到音量
                    isLoudVoice = true;
                    effectStartTime = aPoint.time;
                    // This index is taken after the engine call that produced this point, so it
                    // refers to the newest converted point at that moment.
                    startIndex = stabilityEngine.convertedPoints.size() - 1;// 有效开始值
                }
            }

            // aPoint.time is not reset when a short run is discarded. So after 10 s, any silent
            // point that arrives while no run is open takes this branch.
            if (!isLoudVoice && aPoint.time >= 10)
            {
                // 没人声,连续10秒没检测到音量,马上停止
                stopDetection();
                // Playback and the dialog go through Task.postToUI rather than running directly
                // inside this engine callback.
                new Task(11, new ITaskHandler()
                {

                    @Override
                    public void handler(Task task, int msg, Object[] args)
                    {
                        mediaPlayer.play(SDCardConfig.RESOURCE_DETECTION_PATH(checkId) + warningAudio, warningAudio);
                        detectionErrorWarning(getString(R.string.detection_stability_voice_error_tip));
                    }
                }).postToUI();
            }
            else
            {
                if (aPoint.volume > 0)
                {
                    // Any voiced point clears the silence count, so only consecutive silent points
                    // end a run.
                    unVolumeCountAfterVolumed = 0;
                }
                if (isLoudVoice && aPoint.volume <= 0)
                {
                    // 有人声之后,达到最少时间时静默,结束
                    unVolumeCountAfterVolumed++;
                    // The second consecutive silent point after voice began closes the run. A
                    // single silent point falls through to the 120 s check.
                    if (unVolumeCountAfterVolumed >= 2)
                    {
                        // Times are in seconds, matching the 10 s and 120 s limits.
                        if (aPoint.time - effectStartTime < 3)
                        {
                            // 声音存续时间小于3s，马上停止
                            if (!isShowVoiceShortageAnimation)
                            {
                                // 显示"呼吸稳定性不能持续保有稳定的气流输出"提示动画
                                new Task(13, new ITaskHandler()
                                {

                                    @Override
                                    public void handler(Task task, int msg, Object[] args)
                                    {
                                        startVoiceSustainShortageAnimation();
                                    }
                                }).postToUI();
                            }

                            // 重置数据，重新接收数据
                            isLoudVoice = false;
                            effectStartTime = 0;
                            startIndex = 0;
                            unVolumeCountAfterVolumed = 0;
                        }
                        else
                        {
                            endIndex = stabilityEngine.convertedPoints.size();// 有效值最后一个点
                            stopDetection();

                            // Both lists are new ArrayList copies taken after stopDetection, so
                            // later changes to the engine list do not affect them.
                            ArrayList<TSStabilityPoint> lists = new ArrayList<TSStabilityPoint>(stabilityEngine.convertedPoints.subList(startIndex, endIndex));
                            saveDetection(new ArrayList<TSStabilityPoint>(stabilityEngine.convertedPoints), lists, pointPath);
                            new Task(12, new ITaskHandler()
                            {

                                @Override
                                public void handler(Task task, int msg, Object[] args)
                                {
                                    toResultActivity();
                                }
                            }).postToUI();
                        }
                        // Returning skips the 120 s check for a point that has already ended or
                        // reset the run.
                        return;
                    }
                }

                // This check is reached with time ≥ 10 only when isLoudVoice is true, so
                // startIndex always marks an open run here.
                if (aPoint.time >= 120)
                {// 连续两分钟,普通结束
                    endIndex = stabilityEngine.convertedPoints.size();// 有效值最后一个点
                    stopDetection();

                    ArrayList<TSStabilityPoint> lists = new ArrayList<TSStabilityPoint>(stabilityEngine.convertedPoints.subList(startIndex, endIndex));
                    saveDetection(new ArrayList<TSStabilityPoint>(stabilityEngine.convertedPoints), lists, pointPath);
                    new Task(10, new ITaskHandler()
                    {

                        @Override
                        public void handler(Task task, int msg, Object[] args)
                        {
                            // A single-button warning; its cancel action goes to the result
                            // screen, because the data was already saved above.
                            new WarningDialog.Builder(VoiceStabilityDetectionActivity.this).setButtonEnum(WarningDialog.warningButtonEnum.single).setContent(R.string.detection_breath_detect_time_longest).isDismissOnTouchOutside(false).setIconEnum(WarningDialog.warningIconEnum.warning).setListener(new WarningDialog.IOnWarningDialogListener()
                            {
                                @Override
                                public void onPositiveClick()
                                {

                                }

                                @Override
                                public void onNegativeClick()
                                {

                                }

                                @Override
                                public void onOnlyCancelClick()
                                {
                                    toResultActivity();
                                }
                            }).build().show();
                        }
                    }).postToUI();
                }
            }
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // The delayed tip runnable would otherwise fire after finish.
        if (handler != null && firstEntrance != null)
        {
            this.handler.removeCallbacks(firstEntrance);
        }

        mBtvTimeShort.clearAnimation();
        if (mediaPlayer != null)
        {
            mediaPlayer.stopPlay();
            mediaPlayer.release();
        }

        if (stabilityEngine != null)
        {
            stabilityEngine.stop();
            // The engine is stopped, then its native side is destroyed, then it is released.
            stabilityEngine.destoryEngineJni();
            stabilityEngine.release();
        }
    }

    @Override
    protected void startDetection()
    {

        // Clears every run field before the guide audio plays; the engine itself starts later,
        // from the playback-finished event.
        super.startDetection();

        unVolumeCountAfterVolumed = 0;//开始有气流之后，连续多少次点没有音量
        isLoudVoice = false;//是否开始增加有效数值
        effectStartTime = 0;//有效time开始时间
        endIndex = 0;//有效最后一个点的结束下标
        startIndex = 0;//有效start点的下标

        isShowVoiceShortageAnimation = false;
        mediaPlayer.play(SDCardConfig.RESOURCE_DETECTION_PATH(checkId) + singAudio, singAudio);
    }

    protected void saveDetection(ArrayList<TSStabilityPoint> fullLists, ArrayList<TSStabilityPoint> lists, String pointPath)
    {
        // All points go to pointPath, while only the effective sublist is rendered to thumbPath
        // and scored into stability.
        super.saveDetection();
        //生成点矩阵
        CourseUtils.saveVoiceStabilityResult(fullLists, pointPath);
        stability_create_view.setData(thumbPath, lists, null);
        stability = stabilityEngine.calStability(lists);
    }

    private void detectionErrorWarning(String content)
    {
        // Positive opens the mute test, and negative stops playback and restarts detection.
        new WarningDialog.Builder(this).setButtonEnum(WarningDialog.warningButtonEnum.both).setContent(content).setPositiveText("静音测试").setNegativeText("确定").isDismissOnTouchOutside(false).setIconEnum(WarningDialog.warningIconEnum.warning).setListener(new WarningDialog.IOnWarningDialogListener()
        {
            @Override
            public void onPositiveClick()
            {
                toMuteActivity(true);
            }

            @Override
            public void onNegativeClick()
            {
                mediaPlayer.stopPlay();
                startDetection();
            }

            @Override
            public void onOnlyCancelClick()
            {
            }
        }).build().show();
    }

    private void toResultActivity()
    {
        Intent intent = new Intent(this, VoiceStabilityDetectionResultActivity.class);
        System.out.println("VoiceStabilityDetectionActivity.toResultActivity  " + stability);
        // The score is truncated, e.g. 87.9 becomes 87. finish() below then releases the player
        // and engine.
        intent.putExtra("score", (int) stability);
        intent.putExtra("audioPath", audioPath);
        intent.putExtra("pointPath", pointPath);
        intent.putExtra("thumbPath", thumbPath);

        intent.putExtra("singAudio", singAudio);
        intent.putExtra("warningAudio", warningAudio);

        intent.putExtra(IntentConstant.IntentKey_home_guide, getIntent().getBooleanExtra(IntentConstant.IntentKey_home_guide, false));

        startActivity(intent);
        finish();
    }

    /**
     * 声音存续时间过短显隐动画监听器
     */
    private class SustainTimeShortageAnimationListener implements Animation.AnimationListener
    {
        /**
         * true shows the tip when fade-in starts and chains mAFadeOut when it ends; false hides
         * the tip when the fade-out ends.
         */
        private boolean isIn = true;

        public SustainTimeShortageAnimationListener(boolean isIn)
        {
            this.isIn = isIn;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            if (isIn)
            {
                mBtvTimeShort.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            if (isIn)
            {
                mBtvTimeShort.setAnimation(mAFadeOut);
                mBtvTimeShort.startAnimation(mAFadeOut);
            }
            else
            {
                mBtvTimeShort.setVisibility(View.GONE);
            }
        }
    }

}
