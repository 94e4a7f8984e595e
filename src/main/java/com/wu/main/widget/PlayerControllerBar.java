/*
 * A horizontal bar of video controls (a play/pause button, a fullscreen button, elapsed and total
 * time labels and a seek bar) that forwards user actions to an IControllerListener. The host feeds
 * it duration and position in milliseconds and buffering as a percentage. mReceiveProgress decides
 * whether host position updates move the seek bar. It is closed while the user drags or after a
 * pause from the button, and reopened on release, on resume or by setStatus(PLAYING). show and
 * hide slide the bar vertically for one second, using flags to ignore repeat calls and reporting
 * each animation's start and end to the listener.
 */
package com.wu.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;

/**
 * 播放控制器
 */
public class PlayerControllerBar extends LinearLayout {
    /** 接口 */
    private IControllerListener mIControllerListener;
    /** 播放（暂停） */
    private ImageViewWithEffects playBtn;
    /** 全屏 */
    private ImageViewWithEffects fullScreenBtn;
    /** 当前时间 */
    private BaseTextView mCurrentTimeTv;
    /** 持续时间 */
    private BaseTextView mDurationTimeTv;
    /** 进度条 */
    private SeekBar mProgressBar;
    /** 是否需要更新进度 */
    private boolean mReceiveProgress = true;
    /** 播放的状态，默认暂停 */
    private PlayStatus mPlayStatus = PlayStatus.PAUSE;
    /** 是否正在显示 */
    private boolean mIsShowIng = false;
    /** 是否正在隐藏 */
    private boolean mIsHintIng = false;

    public PlayerControllerBar(Context context) {
        super(context);
        init(context);
    }

    public PlayerControllerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerControllerBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // The rectangular background is chosen by default; callers can switch to the circular one
        // later through isCircular.
        setOrientation(HORIZONTAL);
        isCircular(false);
        inflate(context, R.layout.player_controller_bar, this);
        playBtn = (ImageViewWithEffects) findViewById(R.id.play_btn);
        fullScreenBtn = (ImageViewWithEffects) findViewById(R.id.full_screen_btn);
        mCurrentTimeTv = (BaseTextView) findViewById(R.id.current_time_tv);
        mDurationTimeTv = (BaseTextView) findViewById(R.id.duration_time_tv);
        mProgressBar = (SeekBar) findViewById(R.id.progress_bar);

        // TimeUtils.time2Second is given whole seconds throughout this class, so both labels start
        // at zero seconds.
        mCurrentTimeTv.setText(TimeUtils.time2Second(0));
        mDurationTimeTv.setText(TimeUtils.time2Second(0));

        Click click = new Click();
        playBtn.setOnClickListener(click);
        fullScreenBtn.setOnClickListener(click);
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for host updates and for drags alike, so the elapsed label follows
                // the thumb while dragging; progress is in milliseconds, e.g. 65400 becomes 65
                // seconds.
                mCurrentTimeTv.setText(TimeUtils.time2Second(seekBar.getProgress() / 1000));
            }

            // Stopping host updates here keeps setProgress from pulling the thumb back under the
            // user's finger.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //开始拖动
                mReceiveProgress = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //停止拖动
                if (mIControllerListener != null) mIControllerListener.onDrag(seekBar.getProgress());
                // The seek is reported once, on release, with the final position; only then may
                // host updates move the bar again.
                mReceiveProgress = true;
            }
        });
    }

    public void setProgress(int currentTime) {
        // Updates are dropped while the user drags or after a pause from the button, so the thumb
        // stays where it is.
        if (mReceiveProgress) mProgressBar.setProgress(currentTime);
    }

    public void setSecondProgress(int secondProgress) {
        // The argument is a percentage scaled to the current max, e.g. 40 with a max of 200000 ms
        // gives 80000, so setDurationTime must run first.
        mProgressBar.setSecondaryProgress((int) ((secondProgress / 100f) * mProgressBar.getMax()));
    }

    public void setDurationTime(int durationTime) {
        // The max is in milliseconds, so progress values share that unit; the label shows whole
        // seconds.
        mProgressBar.setMax(durationTime);
        mDurationTimeTv.setText(TimeUtils.time2Second(durationTime / 1000));
    }

    /**
     * Returns this so setup calls can be chained.
     */
    public PlayerControllerBar setIControllerListener(IControllerListener listener) {
        mIControllerListener = listener;
        return this;
    }

    public void setStatus(PlayStatus status) {
        mPlayStatus = status;
        boolean isPlaying = mPlayStatus == PlayStatus.PLAYING;
        // Only PLAYING reopens progress updates; setting PAUSE here leaves the gate as it was,
        // unlike the play button path.
        if (isPlaying) mReceiveProgress = true;
        playBtn.setImageResource(isPlaying ? R.mipmap.public_video_pause : R.mipmap.public_video_play);
    }

    public PlayStatus getStatus() {
        return mPlayStatus;
    }

    public void setFullScreen(boolean isFull) {
        fullScreenBtn.setImageResource(isFull ? R.mipmap.public_video_fullscreen_exit : R.mipmap.public_video_fullscreen);
    }

    /** 界面点击 */
    public void onVideoClick() {
        // hide marks the bar GONE when its animation starts, so a second tap during hiding already
        // counts as hidden and calls show.
        if (getVisibility() == VISIBLE) hide();
        else show();
    }

    public enum PlayStatus {
        /**播放中*/
        PLAYING,
        /**暂停*/
        PAUSE
    }

    class Click extends OnBaseClickListener {
        @Override
        public void onBaseClick(View view) {
            // Clicks are ignored while the bar is disabled; setEnabled also disables the seek bar,
            // which this check does not cover.
            if (PlayerControllerBar.this.isEnabled()) {
                switch (view.getId()) {
                    case R.id.play_btn:
                        boolean isPlaying = mPlayStatus == PlayStatus.PLAYING;
                        mPlayStatus = isPlaying ? PlayStatus.PAUSE : PlayStatus.PLAYING;
                        // Pausing from the button stops host position updates until playback
                        // resumes, so the thumb stays put while paused.
                        mReceiveProgress = isPlaying ? false : true;
                        playBtn.setImageResource(isPlaying ? R.mipmap.public_video_play : R.mipmap.public_video_pause);
                        if (mIControllerListener != null) {
                            // State and icon are switched before the callback, so getStatus inside
                            // the listener already returns the new state.
                            if (mPlayStatus == PlayStatus.PAUSE) {
                                mIControllerListener.onPlayPause();
                            } else {
                                mIControllerListener.onPlay();
                            }
                        }
                        break;
                    case R.id.full_screen_btn:
                        if (mIControllerListener != null) mIControllerListener.onFullScreen();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** 控制中接口 */
    public interface IControllerListener {
        /** 暂停 */
        public void onPlayPause();

        /** 播放 */
        public void onPlay();

        /** 进度拖动 */
        public void onDrag(int progress);

        /** 全屏 */
        public void onFullScreen();

        /** 显示/隐藏 动画开始*/
        public void onAnimationStart(boolean isShow);

        /** 显示/隐藏 动画结束时 */
        public void onAnimationEnd(boolean isShow);
    }

    /** 显示 */
    public void show() {
        if (!mIsShowIng) {
            if (getVisibility() != VISIBLE) {
                int height = getHeight();
                // The animation starts one bar height below the resting position and slides up
                // into place.
                TranslateAnimation an = new TranslateAnimation(0, 0, height, 0);
                an.setDuration(1000);
                clearAnimation();
                setAnimation(an);
                // Visibility is set before the animation runs so the bar is drawn while it slides;
                // the showing flag is only raised once the animation starts.
                setVisibility(VISIBLE);
                an.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mIsShowIng = true;
                        if (mIControllerListener != null) mIControllerListener.onAnimationStart(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(VISIBLE);
                        mIsShowIng = false;
                        if (mIControllerListener != null) mIControllerListener.onAnimationEnd(true);
                    }
                });
            }
        }
    }

    /** 隐藏 */
    public void hide() {
        if (!mIsHintIng) {
            if (getVisibility() != GONE) {
                int height = getHeight();
                TranslateAnimation an = new TranslateAnimation(0, 0, 0, height);
                an.setDuration(1000);
                clearAnimation();
                setAnimation(an);
                an.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The bar is marked GONE as soon as the slide starts and again at its end,
                        // so visibility checks treat it as hidden from the start.
                        setVisibility(GONE);
                        mIsHintIng = true;
                        if (mIControllerListener != null) mIControllerListener.onAnimationStart(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mIsHintIng = false;
                        setVisibility(GONE);
                        if (mIControllerListener != null) mIControllerListener.onAnimationEnd(false);
                    }
                });
            }
        }
    }

    /**
     * 是否是圆形
     */
    public void isCircular(boolean circular) {
        // The flag only picks one of two background drawables; nothing else changes.
        if (circular)
            setBackgroundDrawable(getResources().getDrawable(R.drawable.player_controller_bar_circular_bg));
        else
            setBackgroundDrawable(getResources().getDrawable(R.drawable.player_controller_bar_bg));
    }

    /**
     * 是否有全屏功能
     */
    public void withFullScreen(boolean withFullScreen) {
        if (!withFullScreen) {
            fullScreenBtn.setVisibility(GONE);
            // Without the fullscreen button, the duration label gets an 18dp right margin so it
            // does not touch the bar's edge; these are LinearLayout params because this view is a
            // LinearLayout.
            LayoutParams layoutParams = (LayoutParams) mDurationTimeTv.getLayoutParams();
            int padding18dp = DipPxConversion.dip2px(getContext(), 18f);
            layoutParams.setMargins(0, 0, padding18dp, 0);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The seek bar is disabled with the bar itself because the Click listener's isEnabled
        // check does not reach seek bar drags.
        mProgressBar.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
