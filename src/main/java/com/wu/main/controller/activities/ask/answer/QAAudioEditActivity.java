/*
 * Lets an answerer record, replay, delete and confirm one voice answer of up to 300 seconds for a
 * question. receiveParam reads the question text, its evaluation type, and any earlier recording
 * path and length from the Intent. initViews shows that earlier recording only if its file still
 * exists. The record button toggles between starting a TSRecorder take and ending it. Meanwhile a
 * Handler ticking once a second counts voiceTime and ends the take at 300. Playback runs through
 * the MediaManager from _ins(), whose listener swaps the play animation. recordPath and voiceTime
 * go back through setResult from the title buttons or back, and onPause tears down the player and
 * recorder that onResume rebuilds.
 */
package com.wu.main.controller.activities.ask.answer;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.welrelia.main.TSRecorder;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaManager;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.widget.title.TitleView;
import com.wu.main.widget.view.ask.EvaluationType;
import com.wu.main.widget.view.frequency.FrequencyModel;

import java.io.File;
import java.util.ArrayList;

/**
 * @Description: 在线回答---音频编辑
 */
public class QAAudioEditActivity extends BaseActivity implements TSRecorder.OnRecordTime, TSRecorder.OnRecordComplete, TSRecorder.OnVolPoint {
    private TitleView titleView;//标题
    private BaseTextView question_tv;//问题
    private ImageView question_iv;//问题图标
    /**
     * Question text and evaluation type come from the launching Intent. coachEnum picks the text
     * colour and icon in initViews, and any value other than good, bad or worse leaves the layout
     * defaults.
     */
    private String questionStr;
    private EvaluationType coachEnum;

    private View temp_audio_layout;//临时的录音按钮
    private View audio_layout;//音频布局
    private ImageView audio_icon;//音频播放控制按钮
    private TextView audio_time;//音频时间显示
    private View delete_iv;//删除按钮

    private View record_layout;//录音按钮
    private ImageView record_iv;//录音按钮
    private NumberTextView time_tv;//录音时间显示

    /**
     * Holds the earlier recording passed in, the path of the take in progress, or null after a
     * deletion. Whatever it holds is returned as "label_intro".
     */
    private String recordPath;//本地文件路径
    /**
     * Counted by the Handler tick rather than by recordTimeCallback: it rises by one per second
     * and is capped at 300. It is the duration shown in audio_time and returned as "voice_time".
     */
    int voiceTime = 0;//录音时长（秒）

    /**
     * status moves from STATELESS to STATE_RECORD on the first record click and back in
     * onRecordCompleted. The player listener sets STATE_PLAY while audio plays, and onResume
     * resets it to STATELESS.
     */
    private final int STATELESS = 0;//无状态
    private final int STATE_PLAY = 1;//播放状态
    private final int STATE_RECORD = 2;//录音状态
    private int status = STATELESS;

    private MediaManager manager;//播放处理机
    private TSRecorder recorder;//录音处理机

    /**
     * Volume points collected by recordVolPointCallback during one take, written to pointPath when
     * the recorder reports completion.
     */
    private ArrayList<FrequencyModel> pointList;
    private String pointPath; //历史点时间戳文件路径

    @Override
    protected void receiveParam() {
        super.receiveParam();
        questionStr = getIntent().getStringExtra("questionStr");
        coachEnum = EvaluationType.getType(getIntent().getIntExtra("coachEnum", 0));

        // An earlier answer arrives as a file path under "question_intro" with its length in
        // seconds under "voice_time". For a first answer these default to null and 0.
        recordPath = getIntent().getStringExtra("question_intro");
        voiceTime=getIntent().getIntExtra("voice_time",0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_audio_edit);
        titleView=(TitleView)findViewById(R.id.titleView);
        titleView.setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                setResult(false);
                finish();
            }
        });
        // The right (confirm) button ends up with no listener. It is wired only once a recording
        // exists, either here for an earlier file or in onRecordCompleted.
        titleView.setRightClickListener(mRightBtnClickListener);
        titleView.setRightClickListener(null);

        question_tv=(BaseTextView)findViewById(R.id.question_tv);
        question_tv.setText(questionStr);
        question_iv=(ImageView)findViewById(R.id.question_iv);
        switch (coachEnum){
            case good:
                question_tv.setTextColor(getResources().getColor(R.color.g1));
                question_iv.setImageResource(R.mipmap.coach_good_point);
                break;
            case bad:
                question_tv.setTextColor(getResources().getColor(R.color.y1));
                question_iv.setImageResource(R.mipmap.coach_soso_point);
                break;
            case worse:
                question_tv.setTextColor(getResources().getColor(R.color.alert));
                question_iv.setImageResource(R.mipmap.coach_bad_point);
                break;
            default:
                break;
        }

        temp_audio_layout=findViewById(R.id.temp_audio_layout);

        audio_layout = findViewById(R.id.audio_layout);
        audio_layout.setOnClickListener(clickListener);
        audio_icon = (ImageView) findViewById(R.id.audio_icon);
        audio_time = (TextView) findViewById(R.id.audio_time);
        delete_iv = findViewById(R.id.delete_iv);
        delete_iv.setOnClickListener(clickListener);


        record_layout = findViewById(R.id.record_layout);
        record_layout.setOnClickListener(clickListener);
        record_layout.setEnabled(true);
        record_iv = (ImageView) findViewById(R.id.record_iv);
        time_tv = (NumberTextView) findViewById(R.id.time_tv);

        // An earlier recording is shown only if its file is still on storage. Otherwise the page
        // stays in the empty state, although recordPath keeps the passed value.
        if (!TextUtils.isEmpty(recordPath)) {
            if (new File(recordPath).exists()){
                audio_layout.setVisibility(View.VISIBLE);
                temp_audio_layout.setVisibility(View.GONE);
                titleView.setRightClickListener(mRightBtnClickListener);
                record_layout.setEnabled(false);
                audio_time.setText(TimeUtils.time2Second(voiceTime));
            }
        }
    }

    /**
     * Confirm returns the current recording with complete set to true.
     */
    private TitleView.IOnRightBtnClickListener mRightBtnClickListener=new TitleView.IOnRightBtnClickListener() {
        @Override
        public void onRightBtnClick() {
            setResult(true);
            finish();
        }
    };

    private void  setResult(boolean isComplete){
        // After a deletion recordPath is null, so "label_intro" comes back null.
        setResult(RESULT_OK,new Intent()
                .putExtra("label_intro", recordPath)
                .putExtra("voice_time", voiceTime)
                .putExtra("complete",isComplete));
    }



    /**
     * Set after the first play call, so later clicks resume the same source instead of reloading
     * it. It is cleared on delete and in onPause when the player is released.
     */
    private boolean isPrepare = false;
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.record_layout: //录音
                    switch (status) {
                        // Starting a take resets voiceTime and builds new file names from the
                        // current time, so each take gets its own .m4a and _point.txt. It also
                        // creates the folder before the recorder writes to it.
                        case STATELESS:
                            time_tv.setVisibility(View.VISIBLE);
                            record_iv.setImageResource(R.mipmap.coach_done);
                            record_layout.setPressed(true);
                            status = STATE_RECORD;
                            voiceTime = 0;
                            recordPath = SDCardConfig.GUIDE_AUDIO_PATH + TimeUtils.getCurrentTimeMilli() + ".m4a";
                            pointList = new ArrayList<FrequencyModel>();
                            pointPath = SDCardConfig.GUIDE_AUDIO_PATH + TimeUtils.getCurrentTimeMilli() + "_point.txt";
                            SDCardUtils.createFolderIfNotExist(SDCardConfig.GUIDE_AUDIO_PATH);

                            // The recorder is normally built by initManager in onResume; this
                            // branch covers the case where it is still null.
                            if (recorder == null) {
                                recorder = new TSRecorder();
                                recorder.setOnRecordTime(QAAudioEditActivity.this);
                                recorder.setOnRecordComplete(QAAudioEditActivity.this);
                                recorder.setOnVolPoint(QAAudioEditActivity.this);
                            }
                            // The 300f passed here matches the 300-second cap that the Handler
                            // tick enforces.
                            recorder.recoderWithPath(recordPath, 300f);
                            audio_layout.setVisibility(View.GONE);
                            temp_audio_layout.setVisibility(View.VISIBLE);
                            // The first tick runs at once, so voiceTime reads 1 right after the
                            // take starts and then rises once a second.
                            handler.sendEmptyMessage(0);
                            break;
                        // A second click ends the take early. The pending tick is removed first,
                        // so the counter stops at the value shown.
                        case STATE_RECORD:
                            //录音结束
                            record_layout.setPressed(false);
                            handler.removeMessages(0);
                            onRecordCompleted();
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.audio_layout://对试听进行处理
                    if (manager == null){
                        initManager();
                    }
                    // While playing, a click pauses and rewinds to 0, so it acts as stop. The next
                    // click goes through resumePlay from the start, because isPrepare is already
                    // true.
                    if (manager.isPlaying()) {
                        manager.pause();
                        manager.playSeek(0);
                    } else {
                        if (isPrepare){
                            manager.resumePlay();
                        }else{
                            manager.play(recordPath, SDCardUtils.getFileTypeByName(recordPath));
                            isPrepare = true;
                        }
                    }
                    break;
                case R.id.delete_iv://删除
                    new WarningDialog.Builder(QAAudioEditActivity.this)
                            .setButtonEnum(WarningDialog.warningButtonEnum.both)
                            .setContent("确定删除该条语音？")
                            .setListener(new WarningDialog.IOnWarningDialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    // After confirmation the page returns to the empty state:
                                    // confirm is unhooked and recording is allowed again. The file
                                    // is deleted and recordPath set to null, so setResult returns
                                    // no path and a length of 0.
                                    audio_layout.setVisibility(View.GONE);
                                    titleView.setRightClickListener(null);
                                    record_layout.setEnabled(true);

                                    voiceTime = 0;
                                    SDCardUtils.deletePath(recordPath);
                                    recordPath = null;

                                    if (manager != null && manager.isPlaying()) {
                                        manager.stopPlay();
                                    }
                                    isPrepare = false;
                                }

                                @Override
                                public void onNegativeClick() {
                                }

                                @Override
                                public void onOnlyCancelClick() {

                                }
                            }).build().show();
                    break;
            }
        }
    };

    /**
     * Maps player actions to the UI. Action id 8 sets STATE_PLAY and starts the play animation;
     * ids 10 and 13 set STATELESS and restore the static icon.
     */
    private class MediaListener extends MediaManager.MediaListener {
        @Override
        protected void onAction(MediaActionEnum mediaEnum) {
            switch (mediaEnum.id) {
                case 8:
                    status = STATE_PLAY;
                    sendEmptyMessage(STATE_PLAY);
                    break;
                case 10:
                case 13:
                    status = STATELESS;
                    removeMessages(STATE_PLAY);
                    audio_icon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private MediaManager.MediaListener playListener = new MediaListener();

    /**
     * Only what 0 is used, as the one-second recording tick. The play animation is driven by the
     * activity's own sendEmptyMessage and removeMessages, not by this Handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.d("Fucker", "i=" + voiceTime);
            switch (msg.what) {
                case 0:
                    voiceTime++;
                    // The 300th tick comes about 299 s after start, because the first tick is
                    // immediate. At that point the count is clamped and the take ends as if the
                    // button had been pressed.
                    if (voiceTime >= 300) {
                        voiceTime = 300;
                        handler.removeMessages(0);
                        onRecordCompleted();
                    } else {
                        // The background alternates by parity on each tick, giving a blinking
                        // indicator: 4 gives the tabbar shape and 5 the main-colour shape. The
                        // label shows elapsed time against the 05:00 limit.
                        temp_audio_layout.setBackgroundResource(voiceTime % 2 == 0 ? R.drawable.shape_tabbarbackground_corner_5 : R.drawable.shape_maincolornormal_corner_5);
                        sendEmptyMessageDelayed(0, 1000);
                        time_tv.setText(String.format("%s%s", TimeUtils.time2Second(voiceTime),"/05:00"));
                    }
                    break;
            }
        }
    };

    /**
     * Despite its name this is not the Handler method. For STATE_PLAY it loads the animation
     * drawable, sets it on audio_icon and starts it.
     */
    private void sendEmptyMessage(int what) {
        switch (what) {
            case STATE_PLAY:
                final AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(R.drawable.guide_voice_play_animation_selector);
                audio_icon.setImageDrawable(animation);
                animation.start();
                break;
        }
    }

    /**
     * Counterpart of sendEmptyMessage: for STATE_PLAY it replaces the animation with the static
     * voice icon selector.
     */
    private void removeMessages(int what) {
        switch (what) {
            case STATE_PLAY:
                audio_icon.clearAnimation();
                audio_icon.setImageResource(R.drawable.selector_voice_icon);
                break;
        }
    }

    /**
     * 录音结束
     */
    private void onRecordCompleted() {
        // Finishes and stops the native recording, then switches the page to the playback state.
        // record_layout is disabled, so a new take requires deleting this one first.
        if (recorder != null) {
            recorder.jni4RecordComplete();
            recorder.stopJni();
        }
        audio_layout.setVisibility(View.VISIBLE);
        temp_audio_layout.setVisibility(View.GONE);
        titleView.setRightClickListener(mRightBtnClickListener);
        record_layout.setEnabled(false);
        record_iv.setImageResource(R.mipmap.coach_mic);
        status = STATELESS;
        time_tv.setVisibility(View.GONE);
    }

    @Override
    public void recordCompleteCallback() {
        Logger.d("Fucker", "recordCompleteCallback");
        // The duration label is filled only if the file exists. The volume points are saved
        // regardless, using the pointList and pointPath of the latest take.
        if (recordPath != null) {
            File file = new File(recordPath);
            if (file != null && file.isFile() && file.exists()) {
                audio_time.setText(TimeUtils.time2Second(voiceTime));
            }
        }
        //点时间戳录音完成时调用
        CourseUtils.saveAudioPoint(pointList, pointPath, 2);
    }

    @Override
    public void recordTimeCallback(float aCurTime, float aMaxTime) {

    }

    @Override
    public void recordVolPointCallback(float aPointTime, float aPointDb) {
        // Both dB arguments of FrequencyModel receive the same aPointDb value.
        pointList.add(new FrequencyModel(aPointTime, aPointDb, aPointDb));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resuming always starts stateless and rebuilds the player and recorder, because onPause
        // releases both.
        status = STATELESS;
        initManager();
    }


    private void initManager(){
        // Configures the MediaManager from _ins() with auto play and this page's listener, so
        // playback events reach MediaListener.
        manager = MediaManager
                ._ins()
                .setAutoPlay(true, true)
                .setListener(playListener);
        if (recorder == null) {
            recorder = new TSRecorder();
            recorder.setOnRecordTime(this);
            recorder.setOnRecordComplete(this);
            recorder.setOnVolPoint(this);
        }
    }


    @Override
    public void onPause() {
        // The play animation and the recording tick are stopped first, so neither fires after the
        // page is hidden.
        removeMessages(STATE_PLAY);
        handler.removeMessages(0);
        // A take cannot continue once the page is left. The user is warned, and the take is closed
        // through onRecordCompleted, which keeps what was recorded so far.
        if (status == STATE_RECORD) {
            new WarningDialog.Builder(this)
                    .setContent("录音中断，请重试")
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .build()
                    .show();
            onRecordCompleted();
        }
        if (manager.isPlaying()) {
            manager.pause();
            manager.playSeek(0);
        }
        // Releasing the player also clears isPrepare, so the next play click loads recordPath
        // again.
        if (manager != null) {
            isPrepare = false;
            manager.release();
            manager = null;
        }
        // The recorder's native engine is destroyed here. A new TSRecorder is made on resume or on
        // the next record click.
        if (recorder != null) {
            recorder.stopJni();
            recorder.destoryEngineJni();
            recorder = null;
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back returns the current path and length with complete set to false.
        setResult(false);
        super.onBackPressed();
    }

}
