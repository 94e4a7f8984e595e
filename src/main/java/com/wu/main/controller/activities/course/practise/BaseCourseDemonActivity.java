/*
 * Runs a course demo screen that either plays a video on a TextureView through the shared
 * MediaManager or shows a still image in its place, with a subclass-supplied view filling the
 * bottom zone. initViews inflates the layout and receiveParam pulls the URLs from the subclass and
 * creates the handler. When the surface first becomes available, the media listener is attached
 * and a local file starts at once, while a network URL waits for a play press that goes through
 * the mobile-data warning in preparePlay. Action codes from the media listener drive the control
 * bar, the loading animation and the abstract state callbacks. The base class's horizontal
 * gestures pause, seek and resume playback, and DemoHandler hides the control bar three seconds
 * after the last hidePlayBar call.
 */
package com.wu.main.controller.activities.course.practise;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.controller.activities.course.TextureViewActivity;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaEnum;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.widget.PlayerControllerBar;
import com.wu.main.widget.image.JiaoChangImageView;
import com.wu.main.widget.textureview.FastControllerView;
import com.wu.main.widget.textureview.RatioTextureView;
import com.wu.main.widget.title.TitleView;

import java.io.File;

public abstract class BaseCourseDemonActivity extends TextureViewActivity implements TextureView.SurfaceTextureListener, PlayerControllerBar.IControllerListener, TitleView.IOnLeftBtnClickListener {

    protected RelativeLayout mVideoLayout;
    protected RatioTextureView mRtvVideo;
    protected LinearLayout ll_info;
    protected ImageView mCoverIv;
    protected View play_layout;
    protected ImageView mIvLoading;
    protected TextView play_hint;
    protected Surface mSurface;
    /**
     * mVideoWidth and mVideoHeight come from the prepared action (code 7), and the view sizes come
     * from the surface callbacks; all four feed transform.
     */
    protected int mVideoWidth;
    protected int mVideoHeight;
    protected int mViewWidth;
    protected int mViewHeight;
    protected FastControllerView mFvFastView;
    protected TitleView mTitleView;
    MediaManager mediaManager;
    protected PlayerControllerBar mPcbPlayer;
    protected JiaoChangImageView picture_iv;
    protected View middle_layout;
    protected ImageViewWithEffects fullExitBtn;
    protected DemoHandler mHandler;
    /**
     * Last reported playback position in milliseconds; it is not updated while a drag is in
     * progress, so seeking is computed from where the drag began.
     */
    private int currentPosition;

    protected String mUrl = "";
    protected String imageUrl = "";

    protected boolean isPrepared, isPlayComplete = false, hasPlayError = false;
    /**
     * Set once the user accepts playing over a non-wifi connection; onCreate and onStopMedia reset
     * it so the warning shows again.
     */
    private boolean isAuthorize = false;
    /**
     * While true, the delayed hide message leaves the control bar visible.
     */
    private boolean isMove = false;

    /**
     * When true, the next surface-available callback starts playback from the URL instead of
     * reattaching the existing player to the new surface.
     */
    protected boolean isFirstEntrance = true;

    /**
     * Decides whether play() starts the URL from scratch or only resumes on the current surface.
     */
    private boolean mediaIsInit = false;
    protected boolean mIsAutoPlay = true;

    /**
     * Blocks progress updates (action 9) during a drag so the bar keeps showing the seek target.
     */
    private boolean isAcceptFromMove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ll_info is only assigned in initViews, so this code expects super.onCreate to have
        // already called it.
        super.onCreate(savedInstanceState);

        ll_info.removeAllViews();
        View childView = setBottomControlZone();

        if(childView != null){
            ll_info.addView(childView);
            // Setting the height to MATCH_PARENT works after addView, because addView gives
            // the child layout params if it had none.
            childView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        isAuthorize = false;
    }

    @Override
    protected void receiveParam() {
        mUrl = url();
        imageUrl = imageUrl();
        mHandler = new DemoHandler(this.getMainLooper());
    }

    /**
     * Switches to video mode and goes straight through preparePlay, which may show the mobile-data
     * dialog before anything plays.
     */
    public void setUrl(String url) {
        mUrl = url;
        picture_iv.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.VISIBLE);
        preparePlay();
    }

    /**
     * Image mode hides the video layout but leaves any running playback untouched.
     */
    public void setImageUrl(String url) {
        imageUrl = url;
        picture_iv.setVisibility(View.VISIBLE);
        picture_iv.setImage(imageUrl);
        mVideoLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.layout_course_base_demon);
        mTitleView = (TitleView) findViewById(R.id.title_view);
        mPcbPlayer = (PlayerControllerBar) findViewById(R.id.pcb_control);
        fullExitBtn = (ImageViewWithEffects) findViewById(R.id.full_exit_btn);
        mRtvVideo = (RatioTextureView) findViewById(R.id.rtv_video);
        mCoverIv = (ImageView) findViewById(R.id.cover_iv);
        play_layout = findViewById(R.id.play_layout);
        play_hint = (TextView) findViewById(R.id.play_hint);
        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        ll_info = (LinearLayout) findViewById(R.id.ll_info);

        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mFvFastView = (FastControllerView) findViewById(R.id.fv_fast_view);
        picture_iv = (JiaoChangImageView) findViewById(R.id.picture_iv);
        middle_layout = findViewById(R.id.middle_layout);

        setTvTexture(mRtvVideo);

        fullExitBtn.setOnClickListener(this);

        mPcbPlayer.setEnabled(false);
        mCoverIv.setVisibility(View.VISIBLE);
        initVideoStyle();
        mRtvVideo.setOnClickListener(this);
        mRtvVideo.setSurfaceTextureListener(this);
        mPcbPlayer.setIControllerListener(this);

    }

    private void initVideoStyle() {
        // Height is 9/16 of the screen width with integer division, e.g. 1080 * 9 / 16 = 607.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DeviceConfig.displayWidthPixels() * 9 / 16);
        layoutParams.setMargins(0, 0, 0, 0);
        mVideoLayout.setLayoutParams(layoutParams);
        mTitleView.setBgType(TitleView.TRANSPARENT_BG);
        mTitleView.setLeftIcon(R.mipmap.course_close);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.full_exit_btn:
                onChangeScreenOrientation();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the flags so the next surface-available callback restarts from scratch and the data
     * warning is asked again; it does nothing if no media manager was ever obtained.
     */
    protected void onStopMedia() {
        if (mediaManager != null) {
            mediaManager.stopPlay();
            isFirstEntrance = true;
            mediaIsInit = false;
            isAuthorize = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isFirstEntrance = true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        mViewWidth = width;
        mViewHeight = height;
        // 第一次进入
        if (isFirstEntrance) {
            isFirstEntrance = false;
            mediaManager = MediaManager._ins();
            mediaManager.setListener(mediaListener);
            mediaManager.setAutoPlay(mIsAutoPlay, false);
            // Non-network sources play immediately; for a network URL only the bar is enabled, so
            // playback waits for the play button and its data check.
            if (!NetworkUtils.isNetUrl(mUrl)) {
                startLoadingPlayAnimal();
                mediaManager.play(mUrl, mSurface, getMediaName());
            }else{
                mPcbPlayer.setEnabled(true);
            }
        }
        else {
            // The surface was recreated, for example after rotation, so the existing player is
            // pointed at the new Surface and the video is rescaled to the new view size.
            mediaManager.setSurface(mSurface);
            transform(width, height, mVideoWidth, mVideoHeight);
        }
    }

    protected void isAutoPlay(boolean isAutoPlay) {
        mIsAutoPlay = isAutoPlay;
    }

    /**
     * Releases whatever is loaded and starts the new URL on the current surface; the second
     * auto-play argument is the inverse of isAvi. It expects mediaManager to have been set
     * already.
     */
    protected void nextMedia(boolean isAutoPlay, boolean isAvi, String url) {
        mUrl = url;
        mediaManager.release();
        // 正式开始播放
        mediaManager.setAutoPlay(isAutoPlay, !isAvi);
        mediaManager.play(mUrl, mSurface, getMediaName());
    }

    protected String getMediaName() {
        String fileName;
        // Takes the text after the last separator, e.g. "/a/b/clip.mp4" gives "clip.mp4", and a
        // URL without a separator is used whole.
        if (mUrl.lastIndexOf(File.separator) != -1)
            fileName = mUrl.substring(mUrl.lastIndexOf(File.separator) + 1, mUrl.length());
        else
            fileName = mUrl;
        return fileName;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        mViewWidth = width;
        mViewHeight = height;
        transform(width, height, mVideoWidth, mVideoHeight);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself; only the Surface
        // reference is dropped here.
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Recreates the Surface if it was cleared while frames keep arriving.
        if (mSurface == null) {
            mSurface = new Surface(surface);
        }
    }

    @Override
    public void onPlay() {
        preparePlay();
    }

    private void preparePlay() {
        NetworkUtils.NetWorkEnum netWorkEnum = NetworkUtils.getNetWorkState();
        // The dialog appears only for a network URL on an available but non-wifi connection before
        // consent. With no network at all it plays directly, and any failure arrives through
        // onError. Choosing yes stores consent, so later plays skip the dialog.
        if (NetworkUtils.isNetUrl(mUrl) && netWorkEnum != NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE && netWorkEnum != NetworkUtils.NetWorkEnum.NetWork_WIFI && !isAuthorize) {
            new WarningDialog.Builder(this).setIconEnum(WarningDialog.warningIconEnum.warning).setContent(R.string.are_you_sure_play_video).setButtonEnum(WarningDialog.warningButtonEnum.both).setPositiveText(R.string.yes).setNegativeText(R.string.no).setListener(new WarningDialog.IOnWarningDialogListener() {
                @Override
                public void onPositiveClick() {
                    isAuthorize = true;
                    play();
                }

                @Override
                public void onNegativeClick() {
                    mPcbPlayer.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
                }

                @Override
                public void onOnlyCancelClick() {

                }
            }).build().show();
        }else{
            play();
        }
    }

    private void play() {
        // Without a Surface this does nothing. The first call starts the URL with auto-play on and
        // disables the bar until the prepared action re-enables it, while later calls resume on
        // the current surface.
        if (mSurface != null) {
            if (mediaManager == null)
                mediaManager = MediaManager._ins();
            // 第一次播放
            if (!mediaIsInit) {
                mediaIsInit = true;
                startLoadingPlayAnimal();
                mediaManager.setAutoPlay(true, false);
                mediaManager.play(mUrl, mSurface, getMediaName());
                mPcbPlayer.setEnabled(false);
            } else {
                mediaManager.resumePlay(mSurface);
            }

            hidePlayBar();
        }
    }

    @Override
    public void onPlayPause() {
        mediaManager.resumePlay();
    }

    /**
     * Returns an event id for the action taken, or null when the bar is in neither PAUSE nor
     * PLAYING.
     */
    protected String playBtnClick() {
        String talkingId = null;
        switch (mPcbPlayer.getStatus()) {
            case PAUSE:
                onPlay();
                talkingId = "countvideo_btn_play_click";
                break;
            case PLAYING:
                onPlayPause();
                talkingId = "countvideo_btn_pause_click";
                break;
            default:
                break;
        }
        return talkingId;
    }

    @Override
    protected void onMoveStart() {
        super.onMoveStart();

        // The order matters: progress updates are frozen and playback paused before the drag
        // begins, and the pending auto-hide is cancelled so the bar stays up.
        isAcceptFromMove = true;
        mediaManager.pause();
        mPcbPlayer.show();
        isMove = true;
        mHandler.removeMessages(1);
    }

    @Override
    protected void onMoveHorizontal(float xMove, float xMoveTotal) {
        super.onMoveHorizontal(xMove, xMoveTotal);
        // The fast view converts the total drag distance into a target in seconds from the
        // position in seconds (e.g. 65400 ms gives 65), and the result is scaled back to ms for
        // the bar.
        mPcbPlayer.setProgress(mFvFastView.setFastTime((int) xMoveTotal, currentPosition / 1000) * 1000);
    }

    @Override
    protected void onMoveComplete(float xMoveTotal) {
        super.onMoveComplete(xMoveTotal);
        isAcceptFromMove = false;
        // Progress updates resume, then playback seeks to the drag target, e.g. 80 seconds becomes
        // playSeek(80000), and the auto-hide countdown restarts.
        mediaManager.resumePlay(mSurface);
        onDrag(mFvFastView.setFastEnd((int) xMoveTotal, currentPosition / 1000) * 1000);
        isMove = false;
        hidePlayBar();
    }

    @Override
    protected void onVirtualClick() {
        super.onVirtualClick();

        // Toggles the bar through onVideoClick and, if it is visible 1100 ms later, arms the usual
        // three-second hide.
        mFvFastView.setFastEnd();
        mHandler.removeMessages(1);
        mPcbPlayer.onVideoClick();
        mPcbPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPcbPlayer.getVisibility() == View.VISIBLE)
                    hidePlayBar();
            }
        }, 1100);
    }

    @Override
    public void onFullScreen() {
        onChangeScreenOrientation();
    }

    @Override
    protected void onChangeScreenOrientation() {
        super.onChangeScreenOrientation();

        // Reads the configuration as it stands after the super call: in portrait the video fills
        // the screen with the exit button shown, otherwise the title returns and the video goes
        // back to the 16:9 height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTitleView.setVisibility(View.GONE);
            fullExitBtn.setVisibility(View.VISIBLE);
            mPcbPlayer.setFullScreen(true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            mVideoLayout.setLayoutParams(layoutParams);
        } else {
            // Only the height is changed, so the width keeps the MATCH_PARENT set by the
            // full-screen branch.
            mVideoLayout.getLayoutParams().height = DeviceConfig.displayWidthPixels() * 9 / 16;
            mPcbPlayer.setFullScreen(false);
            mTitleView.setVisibility(View.VISIBLE);
            fullExitBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDrag(int progress) {
        mediaManager.playSeek(progress);
    }

    @Override
    public void onAnimationStart(boolean isShow) {

    }

    @Override
    public void onAnimationEnd(boolean isShow) {

    }

    protected abstract String url();

    protected abstract String imageUrl();

    protected abstract View setBottomControlZone();

    protected abstract void onPlayStateChange(boolean isPause);

    protected abstract void onPlayComplete(boolean hasPlayError);

    // 视频播放回调监听
    protected MediaManager.MediaListener mediaListener = new MediaManager.MediaListener() {
        @Override
        protected void onError(MediaEnum mediaEnum) {
            // Stays true so that a later completion reports the error to onPlayComplete.
            hasPlayError = true;
            stopLoadingPlayAnimal();
            if (mPcbPlayer != null)
                mPcbPlayer.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
        }

        @Override
        protected void onComplete(String message) {
            isPlayComplete = true;
            if (mPcbPlayer != null)
                // 视频播放完毕后将按钮置于暂停状态
                mPcbPlayer.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
           onPlayComplete(hasPlayError);
        }

        @Override
        protected void onPlayBuffer(int progress) {
            super.onPlayBuffer(progress);
            if (mPcbPlayer != null)
                mPcbPlayer.setSecondProgress(progress);
        }

        @Override
        protected void onAction(MediaActionEnum mediaEnum) {
            switch (mediaEnum.id) {
                // 开始播放; 播放持续时间
                case 7:
                    // obj[0] is the duration in ms and obj[2] and obj[3] are the video size;
                    // obj[1] is not used here. The fast view takes whole seconds, e.g. 90500 ms
                    // gives 90.
                    int duration = (int) mediaEnum.obj[0];
                    mVideoWidth = (int) mediaEnum.obj[2];
                    mVideoHeight = (int) mediaEnum.obj[3];
                    transform(mViewWidth, mViewHeight, mVideoWidth, mVideoHeight);
                    mediaIsInit = true;
                    isPrepared = true;
                    mPcbPlayer.setEnabled(true);
                    mPcbPlayer.setDurationTime(duration);
                    stopLoadingPlayAnimal();
                    isPlayComplete = false;
                    // 初始化快进快退控制view
                    mFvFastView.setTotalTime(duration / 1000);
                    break;

                // 播放进行中
                case 8:
                    // The first playing frame hides the cover and play prompt and starts the
                    // three-second bar hide.
                    play_layout.setVisibility(View.GONE);
                    mCoverIv.setVisibility(View.GONE);
                    mPcbPlayer.setStatus(PlayerControllerBar.PlayStatus.PLAYING);
                    onPlayStateChange(false);
                    hidePlayBar();
                    isPlayComplete = false;
                    break;

                // 播放进度
                case 9:
                    // Ignored while a drag is active, so the bar is not pulled back from the seek
                    // preview.
                    if(!isAcceptFromMove){
                        currentPosition = (int) mediaEnum.obj[0];
                        mPcbPlayer.setProgress(currentPosition);
                    }
                    break;

                // 播放暂停
                case 10:
                    mPcbPlayer.setStatus(PlayerControllerBar.PlayStatus.PAUSE);

                    onPlayStateChange(true);
                    break;
            }
        }
    };

    /**
     * One-shot request: the next resume() restarts the URL once and then clears it.
     */
    protected void setNeedResumeReInitMedia() {
        needResumeReInitMedia = true;
    }

    protected boolean needResumeReInitMedia = false;

    @Override
    public void onPause() {
        // Besides pausing, it clears the shared manager's auto-play setting.
        super.onPause();
        if (mediaManager != null) {
            mediaManager.pause();
            mediaManager.setAutoPlay(false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    protected void resume() {
        // Restarts from the URL only when flagged, a manager exists, nothing is playing and a
        // Surface is present; the flag is cleared in every case.
        if (needResumeReInitMedia) {
            if (mediaManager != null && !mediaManager.isPlaying() && mSurface != null) {
                mediaManager.setListener(mediaListener).setAutoPlay(mIsAutoPlay, false).play(mUrl, mSurface, getMediaName());
            }
        }
        needResumeReInitMedia = false;
    }

    @Override
    public void finish() {
        // Dismisses any open data warning, then stops and releases the shared player before the
        // activity finishes.
        WarningDialog.dismiss();
        if (mediaManager != null) {
            mediaManager.stopPlay();
            mediaManager.release();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back leaves full screen instead of closing the screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullExitBtn.setVisibility(View.GONE);
            onChangeScreenOrientation();
        } else {
            super.onBackPressed();
        }
    }

    protected void startLoadingPlayAnimal() {
        // Shown only before the first prepared action; the loading image's drawable must be an
        // AnimationDrawable or the cast fails.
        if(!isPrepared) {
            play_layout.setVisibility(View.GONE);
            AnimationDrawable animation = (AnimationDrawable) mIvLoading.getDrawable();
            mIvLoading.setVisibility(View.VISIBLE);
            animation.start();
        }
    }

    private void stopLoadingPlayAnimal() {
        if (mIvLoading != null) {
            mIvLoading.clearAnimation();
            mIvLoading.setVisibility(View.GONE);
        }
    }

    protected void hidePlayBar() {
        // Each call restarts the three-second countdown, so repeated calls delay the hide rather
        // than stacking messages.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Runs on the main looper: message 1 hides the control bar unless a drag is active, and
     * message 2 cancels a pending hide.
     */
    class DemoHandler extends Handler {
        DemoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    if (!isMove)
                        mPcbPlayer.hide();
                    break;
                case 2:
                    removeMessages(1);
                    break;
            }
        }
    }

    @Override
    public void onLeftBtnClick() {
        onBackPressed();
    }

    public void showVideoLayout(int visibility){
        // Takes a View visibility constant such as View.GONE and passes it straight to the middle
        // layout.
        middle_layout.setVisibility(visibility);
    }
}
