/*
 * Plays one audio in a bottom panel with a play/pause button, elapsed and total time labels and a
 * seek bar, all kept in whole seconds. Callers open it with a static open overload, passing the
 * path plus either a name used for analytics or a duration shown until the player reports its own.
 * initData starts playback through MediaManager with auto-play. playListener then drives the
 * loading overlay, labels, seek bar, buffer bar and button icon from the action ids it receives.
 * Seeking turns seconds back into milliseconds, and finish stops and releases the manager, so
 * closing by the panel or by back ends playback.
 */
package com.wu.main.controller.activities.ask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaEnum;
import com.wu.main.tools.haochang.media.MediaManager;

/**
 * 播放音频界面
 */
public class QAPlayAudioActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private String audioPath;// 音频地址
    private MediaManager manager;
    // 标题
    private String talkName;
    /**
     * Defaults to 0 when the extra is absent, so the total label shows time2Second(0) until the
     * player reports a length.
     */
    private int duration;
    /**
     * 返回按钮
     */
    private ImageView mIvClose;
    /**
     * 播放按钮
     */
    private ImageView mIvPlay;
    private BaseTextView mBtvCurrentTime;
    private BaseTextView mBtvDuration;
    private SeekBar mSbProgress;
    private AnimationDrawable animation;
    private ImageView mIvLoadIV;
    private View loading;
    private View view;

    public static void open(Activity context, String audioPath) {
        open(context, audioPath, null);
    }

    public static void open(Activity context, String audioPath, String talkName) {
        context.startActivity(new Intent(context, QAPlayAudioActivity.class)
                .putExtra("audioPath", audioPath)
                .putExtra("talkName", talkName));
        // Called on the calling activity right after startActivity, so this enter animation
        // replaces the default opening transition.
        context.overridePendingTransition(R.anim.dialog_window_enter, 0);
    }

    public static void open(Activity context, String audioPath, int duration) {
        context.startActivity(new Intent(context, QAPlayAudioActivity.class)
                .putExtra("audioPath", audioPath)
                .putExtra("duration", duration));
        context.overridePendingTransition(R.anim.dialog_window_enter, 0);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        audioPath = getIntent().getStringExtra("audioPath");
        talkName = getIntent().getStringExtra("talkName");
        duration = getIntent().getIntExtra("duration", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_play_audio);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mIvPlay = (ImageView) findViewById(R.id.iv_play);
        mBtvCurrentTime = (BaseTextView) findViewById(R.id.btv_current_time);
        mBtvDuration = (BaseTextView) findViewById(R.id.btv_duration);
        mSbProgress = (SeekBar) findViewById(R.id.sb_progress);
        mIvLoadIV = (ImageView) findViewById(R.id.loadIV);
        loading = findViewById(R.id.rl_loading);

        mBtvCurrentTime.setText(TimeUtils.time2Second(0));
        mBtvDuration.setText(TimeUtils.time2Second(duration));
        mIvPlay.setImageResource(R.mipmap.ask_play);
        mSbProgress.setProgress(0);
        mIvClose.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);

        view = findViewById(R.id.rl_layout);
        view.setOnClickListener(this);
        mSbProgress.setOnSeekBarChangeListener(this);
        // The loading image's drawable must be an AnimationDrawable, or this cast fails.
        animation = (AnimationDrawable) mIvLoadIV.getDrawable();

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DIN_Medium.ttf");
        mBtvDuration.setTypeface(typeface);
        mBtvCurrentTime.setTypeface(typeface);
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_list_bottom_in));
    }

    @Override
    protected void initData() {
        super.initData();
        // The listener and auto-play are set before play so that callbacks from this playback
        // reach playListener; play also gets a local file name built from the path.
        manager = MediaManager._ins()
                .setListener(playListener)
                .setAutoPlay(true, true);
        manager.play(audioPath, SDCardUtils.getFilenameWithPath(audioPath, true));
    }

    private MediaManager.MediaListener playListener = new MediaManager.MediaListener() {
        @Override
        protected void onAction(MediaActionEnum mediaEnum) {
            switch (mediaEnum.id) {
                case 6:
                    // The id-6 branch shows the loading overlay and starts its frame animation;
                    // the id-7 branch reverses both.
                    loading.setVisibility(View.VISIBLE);
                    animation.start();
                    break;
                case 7:
                    animation.stop();
                    loading.setVisibility(View.GONE);
                    // obj[0] is taken as milliseconds and divided by 1000f before
                    // CourseUtils.getInt, e.g. 185400 becomes 185.4 first; the seek bar max is
                    // then set in these seconds.
                    int duration = CourseUtils.getInt((int) mediaEnum.obj[0] / 1000f);
                    mBtvDuration.setText(TimeUtils.time2Second(duration));
                    mSbProgress.setMax(duration);
                    break;
                case 8:
                    // The id-8 branch shows the pause icon; the id-10 and id-13 branches put the
                    // play icon back.
                    mIvPlay.setImageResource(R.mipmap.ask_pause);
                    break;
                case 9:
                    // Uses the same conversion as the duration, so progress and max share units.
                    int playTime = CourseUtils.getInt((int) mediaEnum.obj[0] / 1000f);
                    mBtvCurrentTime.setText(TimeUtils.time2Second(playTime));
                    mSbProgress.setProgress(playTime);
                    break;
                case 10:
                    mIvPlay.setImageResource(R.mipmap.ask_play);
                    break;
                case 13:
                    // The id-13 branch pins the time and progress to the max, so the bar ends full
                    // even if the last progress update fell short.
                    mBtvCurrentTime.setText(TimeUtils.time2Second(mSbProgress.getMax()));
                    mSbProgress.setProgress(mSbProgress.getMax());
                    mIvPlay.setImageResource(R.mipmap.ask_play);
                    break;
                default:
            }
        }

        @Override
        protected void onPlayBuffer(int buffer) {
            super.onPlayBuffer(buffer);
            // buffer is a percentage of the max, e.g. max 185 and buffer 40 gives 185*40/100 = 74
            // with integer division; multiplying first keeps the precision.
            mSbProgress.setSecondaryProgress(mSbProgress.getMax() * buffer / 100);
        }

        @Override
        protected void onError(MediaEnum mediaEnum) {
            super.onError(mediaEnum);
            // The loading overlay is stopped before the error dialog; the dialog's callbacks do
            // nothing, so the screen stays open.
            animation.stop();
            loading.setVisibility(View.GONE);
            new WarningDialog.Builder(QAPlayAudioActivity.this)
                    .setIconEnum(WarningDialog.warningIconEnum.fail)
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setContent(R.string.qa_play_error)
                    .setPositiveText(R.string.qa_play_error_button)
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onOnlyCancelClick() {

                        }
                    }).build().show();
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
            // Tapping the outer layout closes the panel the same way as the close icon, through
            // the exit animation.
            case R.id.rl_layout:
                closeActivity();
                break;
            case R.id.iv_play:
                // Toggles on the manager's own playing state rather than on a local flag.
                if (manager.isPlaying()) {
                    manager.pause();
                } else {
                    manager.resumePlay();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses when the activity leaves the foreground; playback is not resumed here on return.
        if (manager.isPlaying()) {
            manager.pause();
        }
    }

    private void closeActivity() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_layout_exit);
        // setFillAfter keeps the panel at the animation's end state until finish runs.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                finish();
                overridePendingTransition(0, R.anim.dialog_window_exit);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void finish() {
        super.finish();
        // The null check covers finish being called before initData has created the manager.
        if (manager != null) {
            manager.stopPlay();
            manager.release();
        }
    }

    @Override
    protected String buildTalkingDataName() {
        // The analytics name is talkName when given; otherwise the base class name is used.
        if (!TextUtils.isEmpty(talkName)) {
            return talkName;
        }
        return super.buildTalkingDataName();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (manager != null) {
            // Progress is in seconds, so multiplying by 1000 gives milliseconds, e.g. 74 becomes
            // 74000; the seek happens only when the drag ends, since onProgressChanged does
            // nothing.
            manager.playSeek(seekBar.getProgress() * 1000);
        }
    }
}
