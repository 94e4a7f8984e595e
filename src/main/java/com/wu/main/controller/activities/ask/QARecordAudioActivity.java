/*
 * Runs a bottom-sheet style screen that records one audio clip, lets the user play it back, and
 * then either uploads it as workshop homework or hands the file back to the caller. The
 * actionStatus field drives the record/play button through NORMAL, RECORDING, COMPLETE and RESUME,
 * with recorder callbacks routed through MyHandler and player events through playListener. The
 * `duration` field, filled from recorder ticks, sizes the seek bar and travels with both the
 * upload and the returned result. On every resume the microphone permission is checked after a
 * short delay, and a recording cut off by onPause is reported to the user there.
 */
package com.wu.main.controller.activities.ask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.welrelia.main.TSRecorder;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.file.upload.FileUploadManger;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileAudio;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaInfoUtils;
import com.wu.main.tools.haochang.media.MediaManager;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own seek bar listener and as the TSRecorder time and completion callback, so
 * recorder progress arrives in recordTimeCallback and recordCompleteCallback.
 */
public class QARecordAudioActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
                                                                   TSRecorder.OnRecordTime,
                                                                   TSRecorder.OnRecordComplete {


    /**
     * Created lazily on the first recording and set back to null after each manual stop, so every
     * new take gets a fresh engine with its callbacks registered again.
     */
    private TSRecorder recorder;
    private static final int NORMAL = 1;
    private static final int RECORDING = 2;
    private static final int COMPLETE = 3;
    private static final int RESUME = 4;
    /**
     * NORMAL means nothing is recorded yet, RECORDING means capture is in progress, COMPLETE means
     * a clip is ready to play from its start, and RESUME is set by the player's start and pause
     * events so the next tap calls resumePlay.
     */
    private int actionStatus = NORMAL;
    /**
     * Stays false until the delayed permission check in runnable succeeds, so each onResume before
     * that shows the checking dialog again.
     */
    private boolean isPermissionGranted = false;
    /**
     * Root layout that carries the enter and exit animations and posts the delayed permission
     * check.
     */
    private View view;
    private JiaoChangDialog mUpLoadDialog;
    //views
    private ImageView mIvClose, mIvRecording, mIvRetry, mIvComplete;
    private ImageView mIvRecordAndPlay;
    private BaseTextView mBtvTitle, mBtvRecordCurrentTime, mBtvRecordMaxTime, mBtvPlayCurrentTime, mBtvPlayDuration;
    private SeekBar mSbProgress;
    private View mRecord, mPlay;

    private MediaManager manager;
    private String groupId;
    private int ordinal;
    private String instanceId;
    /**
     * Built from the current time in milliseconds when recording starts, and deleted by the retry
     * button.
     */
    private String recordPath;

    /**
     * Starts the screen without extras, so instanceId stays null and the done button returns the
     * clip through setResult instead of uploading it.
     */
    public static void openForResult(BaseActivity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, QARecordAudioActivity.class), requestCode);
        activity.overridePendingTransition(R.anim.dialog_window_enter, 0);
    }

    /**
     * Passes the homework identifiers that make the done button upload the clip and post it to the
     * server.
     */
    public static void open(Context context, String groupId, int ordinal, String instanceId) {
        context.startActivity(new Intent(context, QARecordAudioActivity.class)
                .putExtra("groupId", groupId)
                .putExtra("ordinal", ordinal)
                .putExtra("instanceId", instanceId));
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        // ordinal falls back to 0 when the extra is absent.
        ordinal = intent.getIntExtra("ordinal", 0);
        instanceId = intent.getStringExtra("instanceId");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_record_audio);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mIvRetry = (ImageView) findViewById(R.id.iv_retry);
        mIvRecordAndPlay = (ImageView) findViewById(R.id.iv_record);
        mIvRecording = (ImageView) findViewById(R.id.iv_recording);
        mIvComplete = (ImageView) findViewById(R.id.iv_complete);

        mBtvTitle = (BaseTextView) findViewById(R.id.btv_title);
        mBtvRecordCurrentTime = (BaseTextView) findViewById(R.id.btv_record_current_time);
        mBtvRecordMaxTime = (BaseTextView) findViewById(R.id.btv_record_max);
        mBtvPlayCurrentTime = (BaseTextView) findViewById(R.id.btv_current_time);
        mBtvPlayDuration = (BaseTextView) findViewById(R.id.btv_duration);

        mSbProgress = (SeekBar) findViewById(R.id.sb_progress);

        mRecord = findViewById(R.id.ll_record);
        mPlay = findViewById(R.id.rl_play);

        mIvRecording.setVisibility(View.INVISIBLE);

        mIvClose.setOnClickListener(this);
        mIvRetry.setOnClickListener(this);
        mIvRecordAndPlay.setOnClickListener(this);
        mIvComplete.setOnClickListener(this);

        mSbProgress.setOnSeekBarChangeListener(this);


        view = findViewById(R.id.rl_layout);


        // The DIN font is applied only to the four time labels.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DIN_Medium.ttf");
        mBtvRecordCurrentTime.setTypeface(typeface);
        mBtvRecordMaxTime.setTypeface(typeface);
        mBtvPlayDuration.setTypeface(typeface);
        mBtvPlayCurrentTime.setTypeface(typeface);

        // Starts in the recording layout with retry and done disabled until a clip exists.
        resetView();

        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_list_bottom_in));
    }

    @Override
    protected void initData() {
        super.initData();
        // Uses the shared MediaManager instance with playListener attached, so playback events
        // update this screen's seek bar and button.
        manager = MediaManager._ins().setAutoPlay(true, true).setListener(playListener);
        // A no-argument Handler binds to the looper of the thread running initData, so recorder
        // callbacks reach the views through handleMessage on that thread.
        handler = new MyHandler();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                closeActivity();
                break;
            case R.id.iv_complete:
                // A non-empty instanceId means the screen was opened by open() for homework, so
                // the clip is uploaded instead of being returned.
                if (!TextUtils.isEmpty(instanceId)) {
                    //有instanceId时上传录音
                    uploadAudio();
                } else {
                    //否则把录音路径和时长返回给调用方
                    setResult(RESULT_OK, new Intent().putExtra("recordPath", recordPath).putExtra("duration", duration));
                    closeActivity();
                }

                break;
            case R.id.iv_retry:
                // Playback is stopped before the file is deleted, so the player is not left
                // pointing at a file that no longer exists.
                if (manager != null) {
                    manager.stopPlay();
                }
                resetView();
                actionStatus = NORMAL;

                //删除录音
                SDCardUtils.deletePath(recordPath);
                break;
            case R.id.iv_record:
                switch (actionStatus) {
                    case NORMAL:
                        //开始录音
                        mIvRecordAndPlay.setImageResource(R.mipmap.ask_stop_uncheck);

                        // Each take gets a new millisecond-stamped .m4a name, so a retry never
                        // overwrites a file that is still being played.
                        recordPath = SDCardConfig.AUDIO_PATH + TimeUtils.getCurrentTimeMilli() + ".m4a";

                        SDCardUtils.createFolderIfNotExist(SDCardConfig.AUDIO_PATH);

                        actionStatus = RECORDING;
                        if (recorder == null) {
                            recorder = new TSRecorder();
                            recorder.setOnRecordTime(this);
                            recorder.setOnRecordComplete(this);
                        }
                        // The second argument, 300, is the limit handed to the recorder, which can
                        // end the take by itself through recordCompleteCallback.
                        recorder.recoderWithPath(recordPath, 300);
                        // The button stays disabled until MyHandler has counted 3 whole units of
                        // recording, which sets a minimum length for a take.
                        mIvRecordAndPlay.setClickable(false);

                        break;
                    case RECORDING:
                        //结束录音

                        mIvRecordAndPlay.clearAnimation();
                        playView();

                        actionStatus = COMPLETE;

                        recorder.stopJni();

                        // The engine is destroyed and the reference cleared, so the next NORMAL
                        // tap builds a new recorder.
                        recorder.destoryEngineJni();
                        recorder = null;


                        break;
                    case COMPLETE:
                        //开始播放
                        manager.play(recordPath, SDCardUtils.getFileTypeByName(recordPath));
                        break;
                    case RESUME:
                        manager.resumePlay();
                        break;
                }
                break;
        }
    }

    /**
     * 上传音频
     */
    private void uploadAudio() {
        // Nothing happens when there is no path or the file is missing, so no dialog or upload
        // starts.
        if (!TextUtils.isEmpty(recordPath)) {
            File file = new File(recordPath);
            if (file != null && file.exists()) {
                long size = SDCardUtils.getFileSize(recordPath);
                // The stored duration in whole units is sent with the file size so the server
                // receives the recorded length.
                final FileAudio audio = new FileAudio(recordPath, size, duration);
                FileUploadManger.getIns().uploadSong(this, audio, new OnUploadListener<FileAudio, JSONObject>() {

                    @Override
                    public void onWaiting(FileAudio fileAudio) {

                    }

                    @Override
                    public void onStart(FileAudio fileAudio) {
                        showUploadDialog(getString(R.string.uploading));
                    }

                    @Override
                    public void onPercentChange(FileAudio fileAudio, int percent) {
                        percentChange(percent);
                    }

                    @Override
                    public void onError(FileAudio fileAudio, UploadCodeEnum uploadCodeEnum) {
                        // An upload error only closes the progress dialog and leaves the screen
                        // open, so the user can tap done again.
                        dismissDialog();
                    }

                    @Override
                    public void onComplete(FileAudio fileAudio, JSONObject jsonObject) {
                        dismissDialog();
                        final String recordName = fileAudio.getFileName();
                        //上传成功后，提交作业音频到服务器
                        new TrainData().postWorkshopHomeworkAudio(QARecordAudioActivity.this, groupId, ordinal, instanceId, recordName, duration, new TrainData.IOnWorkshopHomeworkAudioListener() {
                            @Override
                            public void onSuccess() {
                                // Other screens learn about the new homework audio through this
                                // event, which carries the file name and duration, before this
                                // screen closes.
                                EventProxy.notifyEvent(IEventConstant.EVENT_RECORD_COMPLETED, recordName, duration);
                                closeActivity();
                            }

                            @Override
                            public void onError(int errno, String error, boolean isShowDialog) {

                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 关闭上传等待
     */
    private void dismissDialog() {
        // Uses JiaoChangDialog's static close rather than the mUpLoadDialog reference.
        JiaoChangDialog.closeDialog();
    }

    /**
     * 显示上传进度条
     */
    private void showUploadDialog(String hint) {
        // The dialog cannot be cancelled by touch or back, so it stays up until an upload callback
        // closes it.
        mUpLoadDialog = new JiaoChangDialog.Builder(this)
                .cancelableOnTouchOutside(false)
                .cancelable(false)
                .dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD)
                .upLoadHint(hint)
                .build();
        mUpLoadDialog.show();
    }

    /**
     * 上传进度条变化
     */
    private void percentChange(int percent) {
        // Progress can arrive before or without onStart, so a missing dialog is skipped.
        if (mUpLoadDialog != null) {
            mUpLoadDialog.setProgress(percent);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The checking dialog is shown first, and the real check runs 50 ms later on the root
        // view, so the dialog has a chance to appear before runnable closes it.
        if (!isPermissionGranted) {
            new JiaoChangDialog.Builder(this)
                    .contentName(R.string.permission_are_checking)
                    .dialogEnum(JiaoChangDialog.DialogEnum.PERMISSION)
                    .build()
                    .show();
            view.postDelayed(runnable, 50);
        } else {
            onParentResume();
        }
    }

    private void onParentResume() {
        // Still being in RECORDING on resume means onPause stopped the recorder mid-take, so the
        // partial clip is dropped from view and the user is warned that the recording was
        // interrupted.
        if (actionStatus == RECORDING) {
            //录音被中断，弹提示框
            resetView();
            new WarningDialog.Builder(this)
                    .setContent(R.string.qa_record_error)
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setPositiveText(R.string.qa_record_error_button)
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onOnlyCancelClick() {
                            closeActivity();
                        }
                    })
                    .build()
                    .show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops an active recording without destroying the engine, and pauses
        // playback that is running or paused.
        if (actionStatus == RECORDING) {
            if (recorder != null) {
                recorder.stopJni();
            }
        } else if (actionStatus == RESUME) {
            if (manager != null) {
                manager.pause();
            }
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * 关闭界面
     */
    private void closeActivity() {
        // Drops any pending permission check so it cannot open a dialog while the exit animation
        // runs.
        view.removeCallbacks(runnable);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_layout_exit);
        // fillAfter keeps the sheet in its final, hidden position until finish runs when the
        // animation ends.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
                overridePendingTransition(0, R.anim.dialog_window_exit);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void finish() {
        // The engine is released here as well, so closing during a recording does not leave it
        // running.
        if (recorder != null) {
            recorder.stopJni();

            recorder.destoryEngineJni();
        }
        super.finish();
        // The player is stopped and released after super.finish, which covers every way the screen
        // can close.
        stopPlay();
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The result is saved so later onResume calls skip the check once permission has been
            // granted.
            isPermissionGranted = MediaInfoUtils.isHasPermission();
            JiaoChangDialog.closeDialog();
            if (!isPermissionGranted) {
                //警告
                new WarningDialog.Builder(QARecordAudioActivity.this)
                        .setIconEnum(WarningDialog.warningIconEnum.warning)
                        .setButtonEnum(WarningDialog.warningButtonEnum.single)
                        .setContent(String.format(Locale.getDefault(), getString(R.string.audio_record_no_permission), getString(R.string.app_name)))
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {

                            }

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onOnlyCancelClick() {
                                closeActivity();
                            }
                        })
                        .build()
                        .show();
            } else {
                onParentResume();
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (manager != null) {
            // The seek bar counts whole units, while the player seeks in thousandths, so a bar
            // stopped at 7 seeks to 7000.
            manager.playSeek(seekBar.getProgress() * 1000);
        }
    }

    @Override
    public void recordCompleteCallback() {
        actionStatus = COMPLETE;
        // Message 2 switches to the playback layout when the recorder finishes by itself, matching
        // what a manual stop does.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void recordTimeCallback(float curTime, float maxTime) {
        // The recorder time is passed as a whole number in arg1, and maxTime is not used.
        handler.sendMessage(handler.obtainMessage(1, CourseUtils.getInt(curTime), 1));
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The recording indicator toggles only when the count moves up by at least
                    // one. With duration 4, an arg1 of 5 flips it, and a repeated 5 leaves it as
                    // it is.
                    if (msg.arg1 - duration >= 1) {
                        if (isShowRecording) {
                            isShowRecording = false;
                            mIvRecording.setVisibility(View.INVISIBLE);
                        } else {
                            isShowRecording = true;
                            mIvRecording.setVisibility(View.VISIBLE);
                        }
                    }
                    // duration always holds the latest whole count, which playView later uses as
                    // the seek bar maximum.
                    duration = msg.arg1;
                    mBtvRecordCurrentTime.setText(TimeUtils.time2Second(duration));
                    // isAudioAvailable makes this run once per take. When the count first reaches
                    // 3, the button becomes usable as stop and fades in from 0.3 to full opacity
                    // over one second.
                    if (duration >= 3 && !isAudioAvailable) {
                        mIvRecordAndPlay.setClickable(true);
                        isAudioAvailable = true;
                        mIvRecordAndPlay.setImageResource(R.mipmap.ask_stop);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
                        alphaAnimation.setFillAfter(true);
                        alphaAnimation.setDuration(1000);
                        mIvRecordAndPlay.setAnimation(alphaAnimation);
                        mIvRecordAndPlay.startAnimation(alphaAnimation);
                    }
                    break;
                case 2:
                    playView();
                    break;
            }
        }
    }

    /**
     * Recorded length in whole units from recorder ticks. It is reset to 0 by resetView and read
     * by playView, the upload and the returned result.
     */
    private int duration;
    /**
     * Current on/off state of the blinking recording indicator.
     */
    private boolean isShowRecording = false;
    /**
     * Set once a take reaches the 3-unit minimum, so the stop button is enabled only once.
     */
    private boolean isAudioAvailable = false;
    /**
     * Created in initData, so recorder callbacks arriving before initData has run would find it
     * null.
     */
    private MyHandler handler;

    /**
     * Stops and releases the shared manager, so playback does not continue after this screen is
     * gone.
     */
    private void stopPlay() {
        if (manager != null) {
            manager.stopPlay();
            manager.release();
        }
    }

    private MediaManager.MediaListener playListener = new MediaManager.MediaListener() {
        @Override
        protected void onAction(MediaActionEnum action) {
            switch (action.id) {
                case 7:
                    //准备完成
                    mBtvPlayDuration.setText(TimeUtils.time2Second(duration));
                    break;
                case 8:
                    //开始播放
                    actionStatus = RESUME;
                    mIvRecordAndPlay.setImageResource(R.mipmap.ask_pause);
                    break;
                case 10:
                    //暂停
                    actionStatus = RESUME;
                    mIvRecordAndPlay.setImageResource(R.mipmap.ask_play);
                    break;
                case 9:
                    //播放进度
                    int progress = CourseUtils.getInt((int) action.obj[0] / 1000f);
                    mBtvPlayCurrentTime.setText(TimeUtils.time2Second(progress));
                    mSbProgress.setProgress(progress);
                    break;
                case 13:
                    //播放完成
                    actionStatus = COMPLETE;
                    mBtvPlayCurrentTime.setText(TimeUtils.time2Second(mSbProgress.getMax()));
                    mSbProgress.setProgress(mSbProgress.getMax());
                    mIvRecordAndPlay.setImageResource(R.mipmap.ask_play);
                    break;
            }
        }
    };

    /**
     * Clears the time labels and flags back to a fresh take and disables retry and done. It does
     * not change actionStatus, so callers set that themselves.
     */
    private void resetView() {
        mBtvTitle.setText(R.string.qa_record_title);
        mBtvRecordCurrentTime.setText(TimeUtils.time2Second(0));
        mRecord.setVisibility(View.VISIBLE);
        mPlay.setVisibility(View.GONE);
        mIvRecordAndPlay.setImageResource(R.mipmap.ask_record);
        mIvRetry.setImageResource(R.mipmap.ask_retry_uncheck);
        mIvComplete.setImageResource(R.mipmap.ask_done_uncheck);
        mIvRetry.setClickable(false);
        mIvComplete.setClickable(false);
        duration = 0;
        isShowRecording = false;
        isAudioAvailable = false;
        mIvRecording.setVisibility(View.INVISIBLE);
    }

    private void playView() {
        mBtvTitle.setText(R.string.qa_play_title);
        mRecord.setVisibility(View.GONE);
        mPlay.setVisibility(View.VISIBLE);
        mBtvPlayCurrentTime.setText(TimeUtils.time2Second(0));
        mBtvPlayDuration.setText(TimeUtils.time2Second(duration));
        // The seek bar range is the recorded whole-unit duration, which is the unit the seek and
        // progress conversions assume.
        mSbProgress.setMax(duration);
        mSbProgress.setProgress(0);
        mIvRecordAndPlay.setImageResource(R.mipmap.ask_play);
        mIvRetry.setImageResource(R.mipmap.ask_retry_check);
        mIvComplete.setImageResource(R.mipmap.ask_done_check);
        mIvRetry.setClickable(true);
        mIvComplete.setClickable(true);
    }
}
