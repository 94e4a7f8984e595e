/*
 * Runs the intonation test: a demonstration track plays first, and then the pitch engine plays a
 * beat resource while recording the singer to audioPath. The test starts when the user taps the
 * jump view or when the media listener reports action id 13. After that, engine callbacks drive
 * IntonationView: time updates move the target note and the user's pitch points, each finished
 * note advances noteNum and the progress display, and the final callback shows a dialog, scores
 * the eight notes and opens the result screen. Shared per-note state (noteNum, curNote,
 * currentNoteStartTime, isFirstPointOfNote) is reset between runs by the start paths.
 */
package com.wu.main.controller.activities.course.detection.intonation;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ProgressBar;

import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.welrelia.main.PitchCheckEngine;
import com.welrelia.main.ResRawFile;
import com.welrelia.main.TSPitchInfo;
import com.welrelia.main.TSPitchVoicePointInfo;
import com.wu.main.R;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.model.info.detection.intonation.IntonationResultInfo;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.BaseSurfaceView;
import com.wu.main.widget.title.TitleView;
import com.wu.main.widget.view.intonation.IntonationView;
import com.wu.main.widget.view.intonation.NoteStatus;
import com.wu.main.widget.view.intonation.ResultInfo;

import java.util.ArrayList;
import java.util.Locale;

public class IntonationDetectionActivity extends BaseDetectionActivity implements TitleView.IOnLeftBtnClickListener,
        PitchCheckEngine.PitchCheckEngineTimeCallback, PitchCheckEngine.PitchCheckEngineBeatNoteFileCallback,
        PitchCheckEngine.PitchCheckEngineDoneNoteCallback, PitchCheckEngine.PitchCheckEngineDoneAllCallback {
    /**
     * Plays the demonstration audio, and its listener starts the recorded test.
     */
    private MediaManager mediaPlayer;
    // 这个是检测的音视频的类型
    private boolean isMan = true;
    /**
     * Count of finished notes, from 0 up to 8. It indexes pitchInfos for the next target note and
     * feeds the progress text and bar.
     */
    private int noteNum = 0;
    /**
     * Recording file passed both to the engine and to the result info; it is built in initData
     * from the detection folder, the current time in milliseconds and ".mp3".
     */
    private String audioPath;
    private PitchCheckEngine mPceEngine;
    private BaseTextView mBtvProgress;
    private ProgressBar mPbProgress;
    private IntonationView mIvIntonation;
    private View mVJump;

    // 这个为演示文件路径
    private String demonAudio;
    // 是否是进入该功能页面的第一次
    private boolean isFirstEntrance;
    // 进入这个页面的时候的提示
    private View mVStartIntonation;
    /**
     * Kept so that stopDetection can cancel the pending hide of the first-entrance hint.
     */
    private Runnable firstEntranceRun;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        // When the extra is missing, the female range is used.
        isMan = intent.getBooleanExtra("isMan", false);
        demonAudio = intent.getStringExtra("audio");
        // initData uses checkId for the recording folder, and startDetection uses it for the demo
        // folder.
        checkId = DetectionTypeEnum.INTONATION.getCheckId();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_intonation_detection);
        ((TitleView) findViewById(R.id.tv_title)).setTitle(R.string.detection_intonation).setLeftClickListener(this);
        mBtvProgress = (BaseTextView) findViewById(R.id.btv_progress);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DIN_Medium.ttf");
        mBtvProgress.setTypeface(typeface);
        mPbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        // The maximum of 8 equals the note count passed to the engine and the divisor in the final
        // score.
        mPbProgress.setMax(8);
        setProgress();
        mIvIntonation = (IntonationView) findViewById(R.id.iv_guide_intonation);
        mIvIntonation.setISurfaceStatusListener(new BaseSurfaceView.ISurfaceStatusListener() {
            @Override
            public void isRead() {
                // Sets the lowest drawable note once the surface is ready: C2 for the male range,
                // G2 for the female range.
                mIvIntonation.setMinNote(TSPitchInfo.note4Key(isMan ? "C2" : "G2"));
            }

            @Override
            public void isDestroyed() {
            }
        });
        mVJump = findViewById(R.id.btv_jump_demon);
        // Stays unclickable until startDetection begins the demonstration.
        mVJump.setClickable(false);
        // This activity's onClick skips the rest of the demo and starts the test at once.
        mVJump.setOnClickListener(this);
        mVStartIntonation = findViewById(R.id.ll_start_intonation);
    }

    @Override
    protected void initData() {
        super.initData();
        String path = SDCardConfig.DETECTION_PATH(checkId);
        mediaPlayer = MediaManager._ins().setAutoPlay(true, true).setListener(mediaListener);
        SDCardUtils.createFolderIfNotExist(path);
        audioPath = path + TimeUtils.getCurrentTimeMilli() + ".mp3";
        // Defaults to true, and the pitch time callback persists false at the first recorded
        // point.
        isFirstEntrance = HelperUtils.getHelperAppInstance().getBValue("first_entrance_intonation_detection", true);
    }

    @Override
    protected void initEngine() {
        super.initEngine();
        mPceEngine = new PitchCheckEngine();
        mPceEngine.setTsPitchCheckEngineTimeCallback(this);
        mPceEngine.setTsPitchCheckEngineBeatNoteFileCallback(this);
        mPceEngine.setTsPitchCheckEngineDoneNoteCallback(this);
        mPceEngine.setTsPitchCheckEngineDoneAllCallback(this);
        // Male range is 48 to 60 and female range is 55 to 67, so both spans are twelve apart; the
        // 8 is the note count matched by the progress bar.
        int start;
        if (isMan) {
            start = 48;
        } else {
            start = 55;
        }
        int end = isMan ? 60 : 67;
        mPceEngine.buildPitchCheckNoteWithNoteFrom(start, end, 8, 1, 1, 0.65925F, 4, 0, 2, 0.989F);
        // Matches the last value given to buildPitchCheckNoteWithNoteFrom.
        mIvIntonation.setTotalTime(0.989F);
    }

    @Override
    public void onLeftBtnClick() {
        onBackPressed();
    }

    @Override
    protected void onBackPositive() {
        super.onBackPositive();
        finish();
    }

    @Override
    protected void onBackNegative() {
        super.onBackNegative();
        // Declining to leave restarts the flow from the demonstration.
        startDetection();
    }

    @Override
    public void onClick(View v) {
        // Runs the same start sequence as the media listener: it stops the demo, hides the jump
        // view, and zeroes noteNum and the engine's notes so a rerun begins at the first note;
        // then it starts the engine with the beat resource and audioPath.
        super.onClick(v);
        if (mediaPlayer != null) {
            mediaPlayer.stopPlay();
        }
        mVJump.setVisibility(View.GONE);
        noteNum = 0;
        mPceEngine.resetPitchCheckNotes();
        mPceEngine.startWithPath(ResRawFile.fileWithRawID(IntonationDetectionActivity.this, "intonation_beat"), audioPath);
        mIvIntonation.start();
        setProgress();
    }

    @Override
    protected void onParentResume() {
        super.onParentResume();
        // A resume restarts the whole flow from the demonstration instead of continuing a test.
        startDetection();
    }

    @Override
    protected void onResumeFromBackgroundClick() {
        super.onResumeFromBackgroundClick();
        startDetection();
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the engine and playback before the native engine is destroyed and both players are
        // released.
        stopDetection();
        if (mPceEngine != null) {
            mPceEngine.destoryEngineJni();
            mPceEngine.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void startDetection() {
        super.startDetection();
        mVJump.setVisibility(View.VISIBLE);
        mVJump.setClickable(true);
        // Makes the next time update show pitchInfos.get(noteNum) as the target note.
        isFirstPointOfNote = true;
        mIvIntonation.reset();
        // The demo path is the resource folder for checkId followed by the file name received as
        // "audio".
        mediaPlayer.play(SDCardConfig.RESOURCE_DETECTION_PATH(checkId) + demonAudio, demonAudio);
    }

    @Override
    protected void stopDetection() {
        super.stopDetection();
        // Removes the pending hide only while the hint is visible.
        if (firstEntranceRun != null && mVStartIntonation.getVisibility() == View.VISIBLE) {
            mVStartIntonation.removeCallbacks(firstEntranceRun);
        }
        if (mPceEngine != null) {
            mPceEngine.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stopPlay();
        }
        mIvIntonation.reset();
        mIvIntonation.stop();
    }

    /**
     * Touches views, so the engine callbacks post it to the UI thread through a Task.
     */
    private void setProgress() {
        mBtvProgress.setText(String.format(Locale.getDefault(), getString(R.string.detection_intonation_progress), noteNum));
        mPbProgress.setProgress(noteNum);
    }

    @Override // 按音符返回对应的音频资源
    public ResRawFile filePathWithNote(int aNote) {
        System.out.println("IntonationDetectionActivity.filePathWithNote  " + aNote + "==i" + aNote + ".mp3");
        // Maps a note number to a raw resource name; for example, note 52 gives "note52".
        return ResRawFile.fileWithRawID(this, "note" + aNote);
    }

    @Override // 全部检测完毕后的回调
    public void pitchCheckDonallCallback() {
        System.out.println("IntonationDetectionActivity.pitchCheckDonallCallback");
        // The dialog is built and shown on the UI thread.
        new Task(12, new ITaskHandler() {
            @Override
            public void handler(Task task, int msg, Object[] args) {
                new WarningDialog.Builder(IntonationDetectionActivity.this)
                        .setContent(R.string.detection_intonation_over)
                        .setButtonEnum(WarningDialog.warningButtonEnum.single)
                        .isAutoDismiss(true)
                        .isDismissOnKeyBack(false)
                        .isDismissOnTouchOutside(false)
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {
                            }

                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onOnlyCancelClick() {
                                // Scores each non-null pitch info: an invalid one is miss, a valid
                                // one with isPast is pass, and any other is bad. Only passes add
                                // to the count.
                                int pass = 0;
                                ArrayList<ResultInfo> resList = new ArrayList<>(8);
                                for (TSPitchInfo info : mPceEngine.pitchInfos) {
                                    if (info != null) {
                                        ResultInfo res = new ResultInfo();
                                        res.note = info.getNote();
                                        res.noteName = info.getMidiKey();
                                        if (!info.valid) {//miss
                                            res.status = NoteStatus.miss;
                                        } else if (info.isPast) {//pass
                                            pass++;
                                            res.status = NoteStatus.pass;
                                        } else {//bad
                                            res.status = NoteStatus.bad;
                                        }
                                        // Replaces the getMidiKey value with the name derived from
                                        // the note number.
                                        res.noteName = TSPitchInfo.key4Note(res.note);
                                        resList.add(res);
                                    }
                                }
                                isFinishCall = true;
                                // The score is pass * 100 / 8.0F, so 6 passes give 75.0. The voice
                                // code is 1 for the male range and 2 for the female range.
                                startActivity(new Intent(IntonationDetectionActivity.this, IntonationDetectionResultActivity.class)
                                        .putExtra(IntentConstant.IntentKey_home_guide, getIntent().getBooleanExtra(IntentConstant.IntentKey_home_guide, false))
                                        .putExtra("detection_result", new IntonationResultInfo(audioPath, pass * 100 / 8.0F, resList, isMan ? 1 : 2, demonAudio)));
                                finish();
                            }
                        }).build().show();
            }
        }).postToUI();
    }

    /**
     * Set true at start and after each note, so the next time update shows the upcoming target
     * note.
     */
    private boolean isFirstPointOfNote = true;
    /**
     * Tracks the change from silence to voiced input, used here only for logging.
     */
    private boolean isSilence = true;
    /**
     * Engine time at which the current note began, so the view's time restarts at zero for each
     * note.
     */
    private float currentNoteStartTime;
    /**
     * Last note sent to the view; it starts at 0 so the first real note always counts as a change.
     */
    private int curNote = 0;

    @Override // 检测时间进度更新的回调
    public void pitchCheckTimeUpdateCallback(float aCur, float aDuration) {
        // Starts the view on the first time update only.
        if (!isStart) {
            mIvIntonation.start();
            isStart = true;
        }
        if (isFirstPointOfNote) {
            isFirstPointOfNote = false;
            // Guards the index, since noteNum reaches the list size after the last note.
            if (noteNum < mPceEngine.pitchInfos.size()) {
                mIvIntonation.setActionNote(mPceEngine.pitchInfos.get(noteNum).getNote());
            }
        }
        // 说明正在录音中
        if (mPceEngine.curPitchInfo != null) {
            // Gives the time relative to the note's start; with aCur 5.2 and a start of 4.5, the
            // view gets 0.7.
            mIvIntonation.setTime(aCur - currentNoteStartTime);
            mIvIntonation.setUserPoint(mPceEngine.curPitchInfo.voicePointInfos);
            // When the engine moves to a new note, the target is updated and the note's start time
            // is recorded.
            if (curNote != mPceEngine.curPitchInfo.getNote()) {
                mIvIntonation.setActionNote(mPceEngine.curPitchInfo.getNote());
                curNote = mPceEngine.curPitchInfo.getNote();
                currentNoteStartTime = aCur;
            }
            // Shows the hint once per install: the flag is persisted as false, and the hint
            // appears and then hides after 1000 ms.
            if (isFirstEntrance) {
                isFirstEntrance = false;
                HelperUtils.getHelperAppInstance().setValue("first_entrance_intonation_detection", false);
                new Task(14, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int msg, Object[] args) {
                        mVStartIntonation.setVisibility(View.VISIBLE);
                        firstEntranceRun = new Runnable() {
                            @Override
                            public void run() {
                                new Task(13, new ITaskHandler() {
                                    @Override
                                    public void handler(Task task, int msg, Object[] args) {
                                        mVStartIntonation.setVisibility(View.GONE);
                                    }
                                }).postToUI();
                            }
                        };
                        mVStartIntonation.postDelayed(firstEntranceRun, 1000);
                    }
                }).postToUI();
            }
            if (isSilence) {
                isSilence = false;
                System.out.println("IntonationDetectionActivity.pitchCheckTimeUpdateCallback  开始检测");
            }
            // Requires at least one voice point in the current note, because get(0) on an empty
            // list throws.
            TSPitchVoicePointInfo startInfo = mPceEngine.curPitchInfo.voicePointInfos.get(0);
            TSPitchVoicePointInfo endInfo = mPceEngine.curPitchInfo.voicePointInfos.get(mPceEngine.curPitchInfo.voicePointInfos.size() - 1);
            System.out.println("IntonationDetectionActivity.pitchCheckTimeUpdateCallback " + aCur + "--" + aDuration);
            System.out.println("IntonationDetectionActivity.pitchCheckTimeUpdateCallback  " + startInfo.note + "-" + startInfo.time + "=" + endInfo.note + "-" + endInfo.time);
        } else {
            isSilence = true;
        }
    }

    @Override // 每个音符检测完毕后的回调
    public void pitchCheckDoneNote(TSPitchInfo aInfo) {
        System.out.println("IntonationDetectionActivity.pitchCheckDoneNote");
        isSilence = true;
        isFirstPointOfNote = true;
        // Uses the same status mapping as the final scoring: invalid is miss, isPast is pass, and
        // otherwise bad.
        mIvIntonation.completeNote(aInfo.getNote(), aInfo.valid ? aInfo.isPast ? NoteStatus.pass : NoteStatus.bad : NoteStatus.miss);
        // The increment happens on the engine callback, and the display update is posted to the UI
        // thread.
        noteNum++;
        new Task(11, new ITaskHandler() {
            @Override
            public void handler(Task task, int msg, Object[] args) {
                setProgress();
            }
        }).postToUI();
    }

    private boolean isStart = false;

    private MediaManager.MediaListener mediaListener = new MediaManager.MediaListener() {
        @Override
        protected void onAction(MediaActionEnum mediaEnum) {
            // Only action id 13 starts the test, with the same sequence as onClick.
            if (mediaEnum.id == 13) {
                mVJump.setVisibility(View.GONE);
                noteNum = 0;
                mPceEngine.resetPitchCheckNotes();
                mPceEngine.startWithPath(ResRawFile.fileWithRawID(IntonationDetectionActivity.this, "intonation_beat"), audioPath);
                mIvIntonation.start();
                setProgress();
            }
        }
    };
}
