/*
 * A compound view that plays one audio file through the MediaManager shared by LessonMediaManager.
 * It shows the file's name, size and duration, a seek bar and a play/pause button. play decides
 * whether this view already holds the shared player: it then pauses, resumes or seeks, and
 * otherwise it attaches playListener and starts from the URL. playListener turns player actions
 * into UI updates: loading spinner, icon, duration, progress and buffer. setUrl must be called
 * before the first play.
 */
package com.wu.main.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivityManager;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.tools.haochang.media.LessonMediaManager;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaConstant;
import com.wu.main.tools.haochang.media.MediaEnum;
import com.wu.main.tools.haochang.media.MediaManager;

import org.json.JSONObject;

public class AudioPlayerView extends FrameLayout implements MediaViewObserver,SeekBar.OnSeekBarChangeListener {
    private ImageViewWithEffects play_btn;

    private TextView audio_name_tv;
    private TextView audio_size_tv;
    private TextView current_time_tv;
    private TextView total_time_tv;
    private SeekBar seek_bar;
    private ImageView loading_iv;

    private MediaPlayCompletedListener mediaPlayCompletedListener;

    private String url;
    private String name;
    private int size;
    /**
     * size and time come from setAttrs. The total time label shows time until the prepared event
     * replaces it with the player's own duration.
     */
    private int time;

    private int mLessonId;
    /**
     * True while the user drags the thumb, so that playing-progress events do not move it.
     */
    private boolean isStartTracking = false;
    private boolean isPrepared = false;
    private boolean isLessonDetailActivity = false;
    private boolean isLessonObtained = false;

    public AudioPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public AudioPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Only controls which analytics event play sends, and the lesson id used as its label.
     */
    public void setLessonDetailActivity(boolean lessonDetailActivity, boolean isLessonObtained, int id) {
        isLessonDetailActivity = lessonDetailActivity;
        this.isLessonObtained = isLessonObtained;
        this.mLessonId = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The child views already exist here, because init runs in the constructor.
     */
    public void setAttrs(JSONObject attrs) {
        if (attrs != null) {
            size = JsonUtils.getInt(attrs, "size");
            time = JsonUtils.getInt(attrs, "time");
            name = JsonUtils.getString(attrs, "name");

            audio_name_tv.setText(name);
            audio_size_tv.setText(DigitalUtils.byte2MByteStr(size));
            total_time_tv.setText(TimeUtils.time2Second(time));
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_audio_player, this, true);

        play_btn = (ImageViewWithEffects) findViewById(R.id.play_btn);
        play_btn.setOnClickListener(clickListener);

        audio_name_tv = (TextView) findViewById(R.id.audio_name_tv);
        audio_size_tv = (TextView) findViewById(R.id.audio_size_tv);

        current_time_tv = (TextView) findViewById(R.id.current_time_tv);
        total_time_tv = (TextView) findViewById(R.id.total_time_tv);

        seek_bar = (SeekBar) findViewById(R.id.seek_bar);
        seek_bar.setOnSeekBarChangeListener(this);

        loading_iv = (ImageView) findViewById(R.id.loading_iv);
        loading_iv.setVisibility(GONE);
    }

    @Override
    public void setOnMediaPlayCompletedListener(MediaPlayCompletedListener mediaPlayCompletedListener) {
        this.mediaPlayCompletedListener = mediaPlayCompletedListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isStartTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The progress is in milliseconds, because the prepared event sets the seek bar's maximum
        // to the duration in milliseconds.
        isStartTracking = false;
        play(seekBar.getProgress());
    }

    /**
     * A seekPosition of 0 or more comes from the seek bar, and -1 comes from the play button.
     * onOperate(this) reports whether this view keeps the shared player. If not, the listener is
     * swapped to this view and playback starts from the URL. Note that the seek position is used
     * only by playSeek, not when starting fresh.
     */
    public void play(int seekPosition) {
        if (isLessonDetailActivity) {
            BaseActivityManager.getInstance().onEvent(getContext(), isLessonObtained ? "lesson_paid_btn_audio_play_click" : "lesson_btn_audio_play_click", String.valueOf(mLessonId));
        }

        MediaManager mediaManager = LessonMediaManager.getInstance().getMediaManager();
        boolean isPlayerKept = LessonMediaManager.getInstance().onOperate(this);
        if (!isPlayerKept) {
            mediaManager.setListener(playListener);
        }
        if (seekPosition >= 0) {
            if (!isPlayerKept) {
                // The second argument is the local file path that SDCardUtils derives from the
                // URL.
                mediaManager.play(url, SDCardUtils.getFilenameWithPath(url, true));
            } else {
                mediaManager.playSeek(seekPosition);
            }
        } else {
            // With the button, -1 toggles: it pauses if playing, resumes if this view keeps the
            // player, and otherwise starts from the URL.
            if (mediaManager.isPlaying()) {
                mediaManager.pause();
            } else {
                if(isPlayerKept) {
                    mediaManager.resumePlay();
                }else {
                    mediaManager.play(url, SDCardUtils.getFilenameWithPath(url, true));
                }
            }
        }
    }

    public void onPause() {

    }

    /**
     * Releases the shared manager, which affects every view using LessonMediaManager, not just
     * this one.
     */
    public void finish() {
        LessonMediaManager.getInstance().releaseMediaManager();
    }

    @Override
    public void release() {
        // Resets the seek bar, the play icon and the current time label.
        seek_bar.setProgress(0);
        play_btn.setImageResource(R.mipmap.course_audio_play);
        current_time_tv.setText(TimeUtils.time2Second(0));
    }

    private MediaManager.MediaListener playListener = new MediaManager.MediaListener(){
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        protected void onAction(MediaActionEnum mediaEnum) {
            switch (mediaEnum.id) {
                // Shows the loading image spinning 0 to 360 degrees about its centre every 500 ms,
                // repeating until the prepared event clears it.
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_DATA_SOURCE:
                    loading_iv.setVisibility(VISIBLE);
                    RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setFillAfter(false);
                    loading_iv.setAnimation(animation);
                    animation.start();
                    break;
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_PREPARED:
                    loading_iv.clearAnimation();
                    loading_iv.setVisibility(GONE);
                    play_btn.setImageResource(R.mipmap.course_audio_pause);
                    isPrepared = true;
                    // obj[0] is the duration in milliseconds, and setting it as the seek bar
                    // maximum makes all progress values milliseconds. For example, 215500 ms
                    // becomes 215.5f seconds before CourseUtils.getInt converts it for display.
                    int duration = (int) mediaEnum.obj[0];
                    seek_bar.setMax(duration);
                    //毫秒转换为秒
                    int time = CourseUtils.getInt(duration / 1000f);
                    total_time_tv.setText(TimeUtils.time2Second(time));
                    break;
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_PLAY:
                    play_btn.setImageResource(R.mipmap.course_audio_pause);
                    break;
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_PLAYING:
                    // Position updates are dropped during a drag, so the thumb stays where the
                    // user holds it.
                    if (!isStartTracking) {
                        int currentPosition = (int) mediaEnum.obj[0];
                        seek_bar.setProgress(currentPosition);

                        int currentTime = CourseUtils.getInt(currentPosition / 1000f);
                        current_time_tv.setText(TimeUtils.time2Second(currentTime));
                    }
                    break;
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_PAUSE:
                    play_btn.setImageResource(R.mipmap.course_audio_play);
                    break;
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_COMPLETE:
                    play_btn.setImageResource(R.mipmap.course_audio_play);
                    // Pins the bar at its end and tells the completion listener that playback
                    // finished.
                    seek_bar.setProgress(seek_bar.getMax());
                    if (mediaPlayCompletedListener != null) {
                        mediaPlayCompletedListener.onCompleted(true);
                    }
                    break;
            }
        }

        @Override
        protected void onPlayBuffer(int buffer) {
            super.onPlayBuffer(buffer);
            // buffer is a percentage of the maximum. For example, a maximum of 200000 ms at 40
            // gives a secondary progress of 80000. Multiplying before dividing keeps integer
            // precision.
            seek_bar.setSecondaryProgress(seek_bar.getMax() * buffer / 100);
        }

        @Override
        protected void onError(MediaEnum mediaEnum) {
            super.onError(mediaEnum);
            // Closes any loading dialog, then shows a single-button failure warning. The warning's
            // button callbacks do nothing.
            JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
            new WarningDialog.Builder(getContext()).setIconEnum(WarningDialog.warningIconEnum.fail)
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

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only the play button is handled, and -1 makes play toggle rather than seek.
            switch (v.getId()) {
                case R.id.play_btn:
                    play(-1);
                    break;
            }
        }
    };
}
