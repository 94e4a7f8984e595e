/*
 * Runs a breath detection. It plays the check's sing prompt, records through AudioEngine once the
 * prompt ends, and draws the sound on a SonogramView. On the engine's final result it opens the
 * result screen and closes. The isCancel flag gates everything: stopDetection, onPause and headset
 * events set it so late engine callbacks are dropped, and each restart path clears it before
 * startDetection plays the prompt again. The end of the prompt triggers startRecord; frame
 * callbacks set startTime and draw, the timer callback warns when no voice is heard, and the
 * result callback chooses between a warning, a time-limit dialog and completion.
 */
package com.wu.main.controller.activities.course.detection.breath;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.widget.LinearLayout;

import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.welrelia.main.AudioEngine;
import com.welrelia.main.TSAEConfig;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.course.VideoPlayActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.activities.setting.MuteTestActivity;
import com.wu.main.model.info.check.CheckInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaInfoUtils;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.view.frequency.SonogramView;
import com.wu.main.widget.title.TitleView;

public class BreathDetectionActivity extends BaseDetectionActivity
        implements TitleView.IOnLeftBtnClickListener, TitleView.IOnRightBtnClickListener,
        AudioEngine.OnAudioFrameGroupCallback,
        AudioEngine.OnAudioFrameResultCallback, EventObserver, AudioEngine.OnAudioEngineTimerCallback {

    /**
     * Limit on the sonogram's total time, checked in frameResultCallback; startRecord passes the
     * same 120 to audioEngine.start.
     */
    private final int TIME_MAX  = 120;

    private TitleView mTvTitle;
    private SonogramView mOvoscillogram;

    private CheckInfo   checkInfo;

    /**
     * Chosen once in initData: the engine records into audioPath and the sonogram points are
     * written to pointPath, and both paths go to the result screen.
     */
    private String      audioPath, pointPath;

    /**
     * resumeFromStart is set in onStart and consumed by the next onResume; while isCancel is true,
     * every engine callback returns early.
     */
    private boolean     resumeFromStart = false, isCancel = false;

    /**
     * Engine time of the first frame group in the current recording; -1 means no voice yet, which
     * engineTimerCallback turns into a warning.
     */
    private long        startTime   = -1;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // The extra keyed "checkId" carries the whole CheckInfo; the title, file paths, audio
        // names and logged events all read it, so it must be present.
        checkInfo   = getIntent().getParcelableExtra("checkId");
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_test"+checkInfo.getCheckId()+"_test";
    }

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.layout_breath_detection);
        mTvTitle      = (TitleView) findViewById(R.id.tv_title);
        mOvoscillogram     = (SonogramView) findViewById(R.id.ov_oscillogram);
        ((BaseTextView)findViewById(R.id.breath_detection_hint_tv))
                .setText(Html.fromHtml("为保证检测结果精准，请<font color='#ff4000'>不要使用</font>耳机"));
        mTvTitle.setTitle(checkInfo.getName())
                .setRightText(R.string.title_breath_detection)
                .setLeftClickListener(this)
                .setRightClickListener(this);

        LinearLayout.LayoutParams params    = (LinearLayout.LayoutParams)
                mOvoscillogram.getLayoutParams();
        // The sonogram fills the screen width at a 0.56 height ratio; on a 1080-pixel-wide screen
        // 1080 × 0.56 = 604.8 is truncated to 604 pixels high.
        params.width                        = DeviceConfig.displayWidthPixels();
        params.height                       = (int) (params.width * 0.56f);
        mOvoscillogram.setLayoutParams(params);
        mOvoscillogram.showStandardLine(false);

        mOvoscillogram.setMaxValue(50);
    }

    @Override
    public void finish() {
        // After the base finish, playback is stopped and released, the engine is stopped and
        // freed, and manager is nulled so the null checks elsewhere skip it.
        super.finish();
        if (manager != null) {
            manager.stopPlay();
            manager.release();
            manager = null;
        }

        if (audioEngine != null) {
            audioEngine.stop();
            audioEngine.deallocTfsManager();
        }

        // Only EVENT_HEADSET_ACTION was registered, in initData.
        EventProxy.removeEventListener(IEventConstant.EVENT_HEADSET_ACTION, this);
    }

    @Override
    public void onBackPressed() {
        // Back press follows the same path as the title's left button: stop first, then ask before
        // leaving.
        onLeftBtnClick();
    }

    @Override
    public void onLeftBtnClick() {
        // Detection stops before the dialog appears, so no prompt or recording runs while the user
        // decides.
        stopDetection();

        new WarningDialog.Builder(this)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setContent(R.string.detection_breath_detect_exit)
                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                .setPositiveText(R.string.detection_breath_detect_exit_positive)
                .setNegativeText(R.string.detection_breath_detect_exit_negative)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent();
                        // isFinish false tells the caller the user left without a result;
                        // detectComplete sends true.
                        intent.putExtra("isFinish", false);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                        // Staying clears isCancel first because startDetection plays the prompt
                        // only when isCancel is false.
                        isCancel = false;
                        startDetection();
                    }

                    @Override
                    public void onOnlyCancelClick() {

                    }
                })
                .build()
                .show();
    }

    /**
     * 停止气息检测
     */
    protected void stopDetection() {
        // Set before anything is stopped so engine callbacks that arrive during the stop are
        // dropped.
        isCancel = true;

        resetDetectionStatus();

        if (manager != null) {
            manager.stopPlay();
        }

        if (audioEngine != null) {
            audioEngine.stop();
        }

        beforeDetection();
    }

    @Override
    public void onRightBtnClick() {
        VideoPlayActivity.open(this, false, checkInfo.getName(),
                AppConfig.getDownloadUrl(checkInfo.getPrologueVideo()),
                "page_test" + checkInfo.getCheckId() + "_video");

        clickEvent("testdo_btn_example_click",String.valueOf(checkInfo.getCheckId()));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Attaches mediaListener to MediaManager._ins() again after the activity was stopped, so
        // the end of the prompt still starts recording.
        manager = MediaManager._ins().setListener(mediaListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets onResume tell a resume after onStart from one that follows only a pause; only the
        // former restarts detection.
        resumeFromStart = true;
    }

    @Override
    public void onResume() {
        // Until the base class has found the permission, it checks it and then creates the engine
        // (initEngine) and asks to start (onResumeFromBackground).
        if (!isPermissionGranted) {
            super.onResume();
            return;
        }
        // Read before super.onResume. When it is false, the headset-check dialog is shown and
        // detection starts when it is dismissed; otherwise detection starts by itself after 500 ms
        // unless focus was lost.
        final boolean fromBackground = BaseApplication.isActive();
        super.onResume();

        if (resumeFromStart) {
            resumeFromStart = false;

            if (!fromBackground) {
                onResumeFromBackground();
                return;
            }

            // After audio focus was lost (IntentCode_AUDIO_FOCUS_PAUSE), the detection waits for
            // the user instead of auto-starting.
            if (isFocusLoss) {
                return;
            }

            // Runs on the UI thread after 500 ms; it clears the isCancel that onPause set, then
            // plays the prompt.
            new Task(5, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object[] params) {
                    isCancel = false;

                    startDetection();
                }
            }).postToUI(500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopDetection();//暂停气息检测
    }

    @Override
    public void frameGroupCallback(final float db, final float strength, final float time) {
        System.out.println("amplitude = [" + db + "], strength = [" + strength + "], time = [" + time + "]");
        // Frames that arrive after a stop are neither drawn nor counted as a voice start.
        if (isCancel) {
            return;
        }

        // Only the first frame group after startRecord sets startTime, which marks that a voice
        // was heard.
        if (-1 == startTime) {
            startTime = (long) time;
        }

        // The drawing update is posted to the UI thread with the frame's strength, time and level.
        new Task(2, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                mOvoscillogram.setVoicePrint(strength, time, db);
            }
        }).postToUI();
    }

    @Override
    public void frameResultCallback(final float duration, final float stability, final float
            strength, int frameGroupCount) {
        System.out.println("duration = [" + duration + "], stability = [" + stability + "], strength = [" + strength + "], frameGroupCount = [" + frameGroupCount + "]");
        if (isCancel) {
            return;
        }

        // The sonogram points are written to pointPath before the outcome is decided.
        CourseUtils.saveAudioPoint(mOvoscillogram.getData(), pointPath, 0);

        new Task(1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                // A duration under 2 restarts through the audio-error warning. For example, 1.5
                // warns, while 30 completes at once unless the sonogram's total time has reached
                // TIME_MAX, in which case the time-limit dialog comes first.
                if (duration < 2) {
                    System.out.println("frameResultCallback 录音时间 < 2 ");
                    interruptWarning(false);
                } else if (mOvoscillogram.getTotalTime() >= TIME_MAX) {
                    // The time-limit dialog ignores outside touches and completes only through
                    // onOnlyCancelClick; its positive and negative callbacks are empty.
                    new WarningDialog.Builder(BreathDetectionActivity.this)
                            .setButtonEnum(WarningDialog.warningButtonEnum.single)
                            .setContent(R.string.detection_breath_detect_time_longest)
                            .isDismissOnTouchOutside(false)
                            .setIconEnum(WarningDialog.warningIconEnum.warning)
                            .setListener(new WarningDialog.IOnWarningDialogListener() {
                                @Override
                                public void onPositiveClick() {
                                }

                                @Override
                                public void onNegativeClick() {
                                }

                                @Override
                                public void onOnlyCancelClick() {
                                    detectComplete(duration, stability, strength);
                                }
                            })
                            .build()
                            .show();
                } else {
                    detectComplete(duration, stability, strength);
                }
            }
        }).postToUI();
    }

    @Override
    public void engineTimerCallback(final float curMSTime, final float maxMSTime, final float voiceStartTime) {
        System.out.println("curMSTime = [" + curMSTime + "], maxMSTime = [" + maxMSTime + "]");
        // Fires while detection runs, no frame group has set startTime and curMSTime has reached
        // 10; for example, curMSTime 12 with startTime -1 shows the audio-error warning.
        if (startTime == -1 && curMSTime >= 10 && !isCancel) {
            System.out.println("startRecord  开始录音后10s内未发出有效音");
            new Task(1, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object[] params) {
                    interruptWarning(false);
                }
            }).postToUI();
        }
    }

    @Override
    public void onNotify(Object sender, int id, final Object... args) {
        if (id != IEventConstant.EVENT_HEADSET_ACTION) {
            return;
        }

        // Headset in, headset out and audio focus pause interrupt the detection, and the focus
        // pause also marks focus loss. Any other code returns without changing anything.
        switch ((Integer) args[0]) {
            case IntentConstant.IntentCode_HEADSET_IN:
            case IntentConstant.IntentCode_HEADSET_OUT:
                break;
            case IntentConstant.IntentCode_AUDIO_FOCUS_PAUSE:
                isFocusLoss = true;
                break;
            default:
                return;
        }

        // Only the first interruption acts: isCancel is set here, so later headset events are
        // ignored until a restart clears it.
        if (!isCancel) {
            isCancel = true;
            // Without a mute test, the engine is created if it is still missing and the headset
            // dialog shows; with one, detection is stopped and MuteTestActivity opens with the
            // current headset state.
            if (!CourseUtils.isNeedMuteTest(this)) {
                initEngine();
                interruptWarning(true);
                return;
            }

            invalid();
            MuteTestActivity.open(this, MediaInfoUtils.isHeadSetIn, false, null);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        initEngine();

        // Both files share one prefix, the detection folder for this check plus the current time
        // in milliseconds, giving <prefix>T.m4a and <prefix>T_point.txt for time T.
        long time = TimeUtils.getCurrentTimeMilli();
        String temp = SDCardConfig.DETECTION_PATH(checkInfo.getCheckId()) + time;
        audioPath = temp + ".m4a";
        pointPath = temp + "_point.txt";

        // Only the audio file is created here; the point file is first written in
        // frameResultCallback.
        SDCardUtils.createFile(audioPath);

        EventProxy.addEventListener(this, IEventConstant.EVENT_HEADSET_ACTION);

        manager = MediaManager._ins().setAutoPlay(true, true).setListener(mediaListener);
    }

    protected void initEngine() {
        // Does nothing until the record permission is granted and never replaces an existing
        // engine, so the later call from onNotify reuses the engine built here.
        if (!isPermissionGranted || audioEngine != null) {
            return;
        }

        audioEngine = new AudioEngine();
        // This activity receives all three engine callbacks: frame groups, the final result and
        // the timer.
        audioEngine.setOnAudioFrameGroupCallback(this);
        audioEngine.setOnAudioFrameResultCallback(this);
        audioEngine.setOnAudioEngineTimerCallback(this);
    }

    private void invalid() {
        if (manager != null) {
            manager.stopPlay();
        }
        // audioEngine stays null while the record permission is not yet granted.
        if (audioEngine != null) {
            audioEngine.stop();
        }
        resetDetectionStatus();
    }

    /**
     * 暂停检测,并弹出错误提示
     *
     * @param isHeadset 是否因为耳机拔插引起
     */
    private void interruptWarning(final boolean isHeadset) {
        // Playback and recording stop and the sonogram is cleared before the warning appears.
        invalid();

        // Only non-headset errors play the check's warning audio. It is keyed by its own file
        // name, which mediaListener does not match against the sing audio, so its end does not
        // start recording.
        if (!isHeadset && manager != null) {
            manager.play(SDCardConfig.RESOURCE_DETECTION_PATH(checkInfo.getCheckId()) + checkInfo.getWarningAudio(),
                    checkInfo.getWarningAudio());
        }

        new WarningDialog.Builder(this)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .isDismissOnTouchOutside(false)
                .setContent(isHeadset ? R.string.detection_breath_detect_headset_check : R.string.detection_breath_detect_audio_error)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .setPositiveText(R.string.detection_breath_detect_headset_check_button)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal restarts the attempt: isCancel is cleared, the warning audio
                        // stopped, the sonogram reset and the prompt played again.
                        isCancel = false;
                        if (!isHeadset && manager != null) {
                            manager.stopPlay();
                        }
                        beforeDetection();
                        startDetection();
                    }
                })
                .build()
                .show();
    }

    private MediaManager.MediaListener mediaListener = new MediaManager.MediaListener() {
        @Override
        protected void onAction(MediaActionEnum mediaEnum) {

            switch (mediaEnum.id) {
                // 13: 播放结束
                case 13:
                    // Only the end of the sing prompt, matched by the name passed to play, starts
                    // recording, and only while detection is not cancelled.
                    if (mediaEnum.obj[0].equals(checkInfo.getSingAudio()) && !isCancel) {
                        startRecord();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * manager is nulled in finish and fetched again in onRestart; audioEngine stays null until
     * initEngine runs with the permission granted.
     */
    private MediaManager manager;
    private AudioEngine audioEngine;

    protected boolean onResumeFromBackground() {
        // Headset-check dialog that an outside touch cannot dismiss; dismissing it resets the
        // sonogram, clears isCancel and plays the prompt.
        new WarningDialog.Builder(this)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .isDismissOnTouchOutside(false)
                .setContent(R.string.detection_breath_detect_headset_check)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .setPositiveText(R.string.detection_breath_detect_headset_check_button)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        beforeDetection();
                        isCancel = false;
                        startDetection();
                    }
                })
                .build()
                .show();
        return true;
    }

    private void detectComplete(float duration, float stability, float strength) {
        // Scores are truncated to int: stability is scaled by 100 first, so 0.856 gives 85, and a
        // duration of 12.7 gives 12; strength is truncated the same way.
        BreathDetectionResultActivity.open(BreathDetectionActivity.this,
                checkInfo.getName(), checkInfo.getCheckId(), (int) strength,
                (int) (stability * 100), (int) duration, audioPath, pointPath);

        Intent intent = new Intent();
        // isFinish true lets the caller tell a completed detection from an exit, which sends
        // false.
        intent.putExtra("isFinish", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void resetDetectionStatus() {
        mOvoscillogram.reset();
    }

    /**
     * 每一次开始检测的准备
     */
    private void beforeDetection() {
        mOvoscillogram.reset();
    }

    /**
     * 播放开始录音音
     */
    protected void startDetection() {
        // Clears the focus-loss flag on every start so a later onResume may auto-start again; the
        // prompt plays only when manager exists and isCancel is false, so callers clear isCancel
        // first.
        isFocusLoss = false;
        if (manager != null && !isCancel) {
            manager.play(SDCardConfig.RESOURCE_DETECTION_PATH(checkInfo.getCheckId()) + checkInfo.getSingAudio(),
                    checkInfo.getSingAudio());
        }
    }

    /**
     * 音乐停止后开始引擎
     */
    private void startRecord() {
        // Resets the voice start so the timer's no-voice check applies to this recording.
        startTime = -1;
        // Microphone mode follows the headset state at the moment recording starts.
        TSAEConfig.setAudioEngineIsMic(MediaInfoUtils.isHeadSetIn);
        // Needs the audioEngine built by initEngine; the 120 matches TIME_MAX, and every attempt
        // records into the same audioPath.
        audioEngine.start(audioPath, 120, 0.03f);
    }
}
