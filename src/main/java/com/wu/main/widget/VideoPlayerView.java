/*
 * Embeds a video surface, a control bar, a loading indicator and a seek overlay, and drives the
 * shared player that LessonMediaManager hands out. A URL arrives through setUrl, which may first
 * ask for consent on mobile data before play() passes the URL and the TextureView's Surface to the
 * player. The player reports back through mediaListener, whose PREPARED event enables the controls
 * and sizes the picture with transform. Touches on the texture become either a tap that toggles
 * the control bar or a horizontal drag that pauses, previews and then seeks. A main-looper handler
 * hides the bar after three idle seconds, and onChangeScreenOrientation switches the activity
 * between a 16:9 portrait box and full-screen landscape.
 */
package com.wu.main.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseActivityManager;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.tools.haochang.media.LessonMediaManager;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaConstant;
import com.wu.main.tools.haochang.media.MediaEnum;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.widget.textureview.FastControllerView;
import com.wu.main.widget.textureview.RatioTextureView;
import com.wu.main.widget.title.TitleView;

import java.io.File;

/**
 * Acts as the listener for its own child views, the surface, the control bar and the title bar, so
 * every callback reaches the one instance that owns the playback flags below.
 */
public class VideoPlayerView extends FrameLayout implements MediaViewObserver, View.OnTouchListener, TextureView.SurfaceTextureListener, PlayerControllerBar.IControllerListener, TitleView.IOnLeftBtnClickListener, View.OnClickListener {

    protected BaseActivity activity;
    protected PlayerControllerBar mPcbPlayer;
    protected ImageViewWithEffects fullExitBtn;
    protected RatioTextureView mRtvVideo;
    protected ImageView mCoverIv;
    protected View play_layout;
    protected TextView play_hint;
    private TextureView mTvTexture;
    /**
     * Video frame size in pixels, taken from the PREPARED action; zero until then, so transform
     * has no real video size before that event.
     */
    protected int mVideoWidth;
    protected int mVideoHeight;
    /**
     * Size of the texture surface, updated in the surface-available and size-changed callbacks and
     * used by transform as the box to fit the video into.
     */
    protected int mViewWidth;
    protected int mViewHeight;
    protected RelativeLayout mVideoLayout;
    protected ImageView mIvLoading;
    protected FastControllerView mFvFastView;
    protected String mUrl = "";
    protected Surface mSurface;
    /**
     * Set true by mediaListener on completion, and set back to false on the PREPARED and PLAY
     * actions.
     */
    protected boolean isPlayComplete = false;
    protected boolean hasPlayError = false;
    /**
     * downPositionX holds the x of the latest touch event, updated on every move and not only on
     * down; movePositionX sums the horizontal travel since ACTION_DOWN.
     */
    private float downPositionX;
    private float movePositionX;
    private boolean isStart; // 是否开始拖动
    /**
     * Last reported playback position in milliseconds; the drag preview divides it by 1000 to work
     * in whole seconds.
     */
    private int currentPosition;
    /**
     * Becomes true once the user accepts the mobile-data prompt and then stays true, so later
     * preparePlay calls skip the dialog.
     */
    private boolean isAuthorize = false;

    private boolean isLessonDetailActivity = false;
    private boolean isLessonObtained = false;
    private int mLessonId;

    /**
     * Only the analytics event in play() reads these values; the obtained flag picks which event
     * name is sent along with the lesson id.
     */
    public void setLessonDetailActivity(boolean isLessonDetailActivity, boolean isLessonObtained, int lessonId){
        this.isLessonDetailActivity = isLessonDetailActivity;
        this.isLessonObtained = isLessonObtained;
        this.mLessonId = lessonId;
    }

    @Override
    public void setOnMediaPlayCompletedListener(MediaPlayCompletedListener listener) {
        this.mediaPlayCompletedListener = listener;
    }

    private MediaPlayCompletedListener mediaPlayCompletedListener;

    public VideoPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor path ends here, so the handler exists before the views and before any
        // callback can call hidePlayBar.
        init(context);
    }

    private void init(Context context) {
        mHandler = new DemoHandler(Looper.getMainLooper());
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with attachToRoot true, so the children exist on this view before the
        // findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.layout_video_player, this, true);
        mPcbPlayer = (PlayerControllerBar) findViewById(R.id.pcb_control);
        fullExitBtn = (ImageViewWithEffects) findViewById(R.id.full_exit_btn);
        mRtvVideo = (RatioTextureView) findViewById(R.id.rtv_video);
        mCoverIv = (ImageView) findViewById(R.id.cover_iv);
        play_layout = findViewById(R.id.play_layout);
        play_hint = (TextView) findViewById(R.id.play_hint);
        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mFvFastView = (FastControllerView) findViewById(R.id.fv_fast_view);
        // Registers this view as the texture's touch listener, which is how taps and drags reach
        // onTouch.
        setTvTexture(mRtvVideo);
        fullExitBtn.setOnClickListener(this);
        // The controls stay disabled until the player reports PREPARED, or until the surface
        // becomes available for a network URL.
        mPcbPlayer.setEnabled(false);
        mCoverIv.setVisibility(VISIBLE);
        initVideoStyle();
        mRtvVideo.setOnClickListener(this);
        mRtvVideo.setSurfaceTextureListener(this);
        mPcbPlayer.setIControllerListener(this);
    }

    /**
     * The activity given here is used later for orientation changes and for finishing, so those
     * methods need setUrl to have been called first.
     */
    public void setUrl(BaseActivity context, String url) {
        this.activity = context;
        this.mUrl = url;
        preparePlay();
    }

    private OnOrientationListener orientationListener;

    public void setOrientationListener(OnOrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    public void setTvTexture(TextureView tvTexture) {
        mTvTexture = tvTexture;
        mTvTexture.setOnTouchListener(this);
    }

    private void initVideoStyle() {
        // The box height is 9/16 of the display width; for example, 1080 px gives 1080*9/16 = 607
        // with integer division.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceConfig.displayWidthPixels() * 9 / 16);
        layoutParams.setMargins(0, 0, 0, 0);
        mVideoLayout.setLayoutParams(layoutParams);
    }

    /**
     * Scales the texture so the video keeps its aspect ratio and sits centred in the view, since
     * TextureView otherwise stretches frames to fill it. Example: a 1080x608 view and a 640x480
     * video give rateSx 1.6875 > rateSy 1.2667, so the height fills, sx = 640*1.2667/1080 ≈ 0.75,
     * and x = (1080 - 810.7)/2 ≈ 134.7, leaving equal bars on the left and right.
     */
    protected void transform(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        if (mTvTexture != null) {
            float rateView = (float) viewWidth / (float) viewHeight;
            float rateVideo = (float) (videoWidth) / (float) (videoHeight);
            float sx = 1, sy = 1;
            float x = 0, y = 0;
            // This is exact float equality; nearly equal ratios take the else branch, which then
            // yields scale factors close to 1.
            if (rateView == rateVideo) {
                sx = 1;
                sy = 1;
            } else {
                float rateSx = (float) (viewWidth) / (float) (videoWidth);
                float rateSy = (float) (viewHeight) / (float) (videoHeight);
                // The smaller of the two ratios decides which dimension fills the view; the other
                // is shrunk and offset by half of the leftover space.
                if (rateSx > rateSy) {
                    sx = (float) (videoWidth) * rateSy / (float) (viewWidth);
                    sy = 1;
                    x = ((float) (viewWidth) - (float) (videoWidth) * rateSy) / 2;
                } else {
                    sx = 1;
                    sy = (float) (videoHeight) * rateSx / (float) (viewHeight);
                    y = ((float) (viewHeight) - (float) (videoHeight) * rateSx) / 2;
                }
            }
            Matrix matrix = null;
            mTvTexture.getTransform(matrix);
            if (matrix == null) {
                matrix = new Matrix();
            } else {
                matrix.reset();
            }
            // Translating first and then scaling about (x, y) keeps the shrunk edge at the bar
            // offset: in the example, view x 0 maps to 134.7 and x 1080 maps to 134.7 + 810.7 =
            // 945.3.
            matrix.postTranslate(x, y);
            matrix.postScale(sx, sy, x, y);
            mTvTexture.setTransform(matrix);
            // postInvalidate queues a redraw and may be called from any thread.
            mTvTexture.postInvalidate();
        }
    }

    /** 媒体播放监听 */
    protected MediaManager.MediaListener mediaListener = new MediaManager.MediaListener() {
        @Override
        protected void onError(MediaEnum e) {
            // On an error the loading indicator is hidden and the bar shows paused, so the user
            // can press play again.
            hasPlayError = true;
            stopLoadingPlayAnimal();
            if (mPcbPlayer != null) {
                mPcbPlayer.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
            }
        }

        @Override
        protected void onComplete(String path) {
            isPlayComplete = true;
            if (mPcbPlayer != null) {
                mPcbPlayer.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
            }

            // The completion listener fires only after a PREPARED event has been seen, and it
            // always receives false from here.
            if (mediaPlayCompletedListener != null && isPrepared) {
                mediaPlayCompletedListener.onCompleted(false);
            }
        }

        @Override
        protected void onPlayBuffer(int bufferPercent) {
            super.onPlayBuffer(bufferPercent);
            if (mPcbPlayer != null) {
                mPcbPlayer.setSecondProgress(bufferPercent);
            }
        }

        @Override
        protected void onAction(MediaActionEnum e) {
            switch (e.id) {
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_PAUSE:
                    mPcbPlayer.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
                    break;
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_PLAYING:
                    // While a drag is in progress, position updates are ignored, so the bar keeps
                    // the dragged preview instead of jumping back.
                    if (!isAcceptFromMove) {
                        currentPosition = (int) e.obj[0];
                        mPcbPlayer.setProgress(currentPosition);
                    }
                    break;
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_PREPARED:
                    // obj[0] is the duration in milliseconds and obj[2] and obj[3] are the video
                    // width and height; the fast view gets seconds, so 125000 ms becomes 125.
                    int videoAllTime = (int) e.obj[0];
                    mVideoWidth = (int) e.obj[2];
                    mVideoHeight = (int) e.obj[3];
                    transform(mViewWidth, mViewHeight, mVideoWidth, mVideoHeight);
                    // Marks the player as started for this URL, so later play() calls resume
                    // instead of loading it again.
                    mediaIsInit = true;
                    isPrepared = true;
                    mPcbPlayer.setEnabled(true);
                    mPcbPlayer.setDurationTime(videoAllTime);
                    stopLoadingPlayAnimal();
                    isPlayComplete = false;
                    mFvFastView.setTotalTime(videoAllTime / 1000);
                    break;
                case MediaConstant.MEDIA_CODE_ACTION_PLAY_PLAY:
                    // Once playback really starts, the cover and the play prompt are hidden and
                    // the auto-hide timer for the bar is restarted.
                    play_layout.setVisibility(GONE);
                    mCoverIv.setVisibility(GONE);
                    mPcbPlayer.setStatus(PlayerControllerBar.PlayStatus.PLAYING);
                    hidePlayBar();
                    isPlayComplete = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Once PREPARED sets it, nothing in this class clears it, so the loading animation is not
     * shown again and completion is reported.
     */
    protected boolean isPrepared;

    /** 播放视频 */
    private void preparePlay() {
        // The dialog appears only when all of these hold: the URL is a network URL, a network is
        // available, it is not Wi-Fi, and the user has not agreed yet. Offline, on Wi-Fi or with a
        // local file, play() runs directly. Declining leaves playback unstarted with the bar
        // paused.
        NetworkUtils.NetWorkEnum netWorkState = NetworkUtils.getNetWorkState();
        if (NetworkUtils.isNetUrl(mUrl)
                && netWorkState != NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE
                && netWorkState != NetworkUtils.NetWorkEnum.NetWork_WIFI
                && !isAuthorize) {
            new WarningDialog.Builder(getContext())
                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                    .setContent(R.string.are_you_sure_play_video)
                    .setButtonEnum(WarningDialog.warningButtonEnum.both)
                    .setPositiveText(R.string.yes)
                    .setNegativeText(R.string.no)
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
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
        } else {
            play();
        }
    }

    private void play(){
        // Sends the analytics event for lesson detail screens only, before the surface check, so
        // it is sent even if nothing plays.
        if(isLessonDetailActivity){
            BaseActivityManager.getInstance().onEvent(getContext(), isLessonObtained ? "lesson_paid_btn_video_play_click" : "lesson_btn_video_play_click", String.valueOf(mLessonId));
        }

        // Nothing happens until the texture has supplied a Surface; a call made before then is
        // dropped, not queued.
        if (mSurface != null) {
            MediaManager mediaManager = LessonMediaManager.getInstance().getMediaManager();
            // The first call loads the URL with autoplay and disables the bar until PREPARED
            // enables it again; after that, calls only resume on the current surface.
            if (!mediaIsInit) {
                this.mediaIsInit = true;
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

    /** 显示开始播放动画 */
    protected void startLoadingPlayAnimal() {
        // This is skipped once prepared, so resuming never shows the spinner; the loading image's
        // drawable must be an AnimationDrawable or the cast fails.
        if (!isPrepared) {
            play_layout.setVisibility(GONE);
            AnimationDrawable drawable = (AnimationDrawable) mIvLoading.getDrawable();
            mIvLoading.setVisibility(VISIBLE);
            drawable.start();
        }
    }

    /** 停止播放动画 */
    private void stopLoadingPlayAnimal() {
        if (mIvLoading != null) {
            mIvLoading.clearAnimation();
            mIvLoading.setVisibility(GONE);
        }
    }

    /** 获取媒体名称 */
    protected String getMediaName() {
        // For example, "videos/lesson/a.mp4" yields "a.mp4"; a URL with no separator is returned
        // whole.
        String name;
        if (mUrl.lastIndexOf(File.separator) != -1) {
            name = mUrl.substring(mUrl.lastIndexOf(File.separator) + 1, mUrl.length());
        } else {
            name = mUrl;
        }
        return name;
    }

    /**
     * mediaIsInit is true once play(url) has been issued on the current player; it is cleared
     * whenever onOperate reports the player was not kept, so the next action loads the URL again.
     * isMove keeps the handler from hiding the bar during a drag.
     */
    private boolean mediaIsInit = false;
    private boolean isMove = false;

    /**
     * Runs once per drag, after 30 px of travel. It does the same ownership check as onPlay, then
     * pauses, shows the bar and cancels any pending hide so the bar stays up while seeking.
     */
    protected void onMoveStart() {
        boolean isPlayerKept = LessonMediaManager.getInstance().onOperate(this);
        if (isPlayerKept) {
            mediaIsInit = true;
        } else {
            mediaIsInit = false;
            LessonMediaManager.getInstance().getMediaManager().setListener(mediaListener);
        }
        isAcceptFromMove = true;
        LessonMediaManager.getInstance().getMediaManager().pause();
        mPcbPlayer.show();
        isMove = true;
        mHandler.removeMessages(1);
    }

    protected void onMoveHorizontal(float xMove, float xMoveTotal) {
        // setFastTime gets the total pixel travel and the starting second and returns the preview
        // second; the bar works in milliseconds, hence the ×1000.
        int timeFastToWhile = mFvFastView.setFastTime((int) xMoveTotal, currentPosition / 1000);
        mPcbPlayer.setProgress(timeFastToWhile * 1000);
    }

    /**
     * The order matters: clearing isAcceptFromMove lets position updates through again, the URL is
     * reloaded if the player was not initialised for this view, playback resumes, and then the
     * final second from the overlay is sought through onDrag. Example: currentPosition 65000
     * starts the overlay at second 65.
     */
    protected void onMoveComplete(float xMove) {
        isAcceptFromMove = false;
        if (!mediaIsInit) {
            LessonMediaManager.getInstance().getMediaManager().play(mUrl, mSurface, getMediaName());
        }
        LessonMediaManager.getInstance().getMediaManager().resumePlay(mSurface);
        // xMove here is the total travel passed in from onTouch, not the last step.
        int timeFastToWhile = mFvFastView.setFastEnd((int) xMove, currentPosition / 1000);
        onDrag(timeFastToWhile * 1000);
        isMove = false;
        hidePlayBar();
    }

    /**
     * Restarts the three-second timer: any pending hide is dropped, so the bar hides 3 s after the
     * latest call.
     */
    protected void hidePlayBar() {
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * A tap ends any seek overlay, cancels the pending hide and lets the bar toggle; after 1.1 s
     * it rearms the auto-hide only if the bar ended up visible.
     */
    protected void onVirtualClick() {
        mFvFastView.setFastEnd();
        mHandler.removeMessages(1);
        mPcbPlayer.onVideoClick();
        mPcbPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPcbPlayer.getVisibility() == View.VISIBLE) {
                    hidePlayBar();
                }
            }
        }, 1100);
    }

    /**
     * True from drag start until drag completion; mediaListener skips position updates in that
     * time.
     */
    private boolean isAcceptFromMove = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = true;
        // Only touches on the texture are consumed; touches on any other view return false.
        if (v.getId() == mTvTexture.getId()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops parent containers from taking the gesture, so horizontal drags keep
                    // reaching this view.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    downPositionX = event.getX();
                    movePositionX = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // currentMove is the change since the previous event; moves of 12, 10 and 9 px
                    // sum to 31 ≥ 30, so the third move starts the drag.
                    float currentMove = event.getX() - downPositionX;
                    movePositionX = movePositionX + currentMove;
                    downPositionX = event.getX();
                    // The event that crosses the threshold only starts the drag; preview updates
                    // begin with the next move of at least 1 px.
                    if (!isStart && Math.abs(movePositionX) >= 30) {
                        onMoveStart();
                        isStart = true;
                    } else if (isStart) {
                        if (Math.abs(currentMove) >= 1) onMoveHorizontal(currentMove, movePositionX);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // An up event without a started drag counts as a tap.
                    if (!isStart) {
                        onVirtualClick();
                    } else {
                        isStart = false;
                        onMoveComplete(movePositionX);
                    }
                    break;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /** 播放 */
    @Override
    public void onPlay() {
        // If onOperate reports the player was not kept, the listener is attached again and
        // mediaIsInit is cleared, so play() loads the URL again instead of resuming.
        boolean isPlayerKept = LessonMediaManager.getInstance().onOperate(this);
        if (isPlayerKept) {
            mediaIsInit = true;
        } else {
            mediaIsInit = false;
            LessonMediaManager.getInstance().getMediaManager().setListener(mediaListener);
        }
        preparePlay();
    }

    /** 播放暂停 */
    @Override
    public void onPlayPause() {
        boolean isPlayerKept = LessonMediaManager.getInstance().onOperate(this);
        if (isPlayerKept) {
            mediaIsInit = true;
        } else {
            mediaIsInit = false;
            LessonMediaManager.getInstance().getMediaManager().setListener(mediaListener);
        }
        // After the same ownership check, it calls resumePlay without a surface argument.
        LessonMediaManager.getInstance().getMediaManager().resumePlay();
    }

    /** 全屏 */
    @Override
    public void onFullScreen() {
        this.onChangeScreenOrientation();
    }

    /** 进度条拖动 */
    @Override
    public void onDrag(int progress) {
        // If the player was not kept, the URL is loaded again on the current surface before the
        // seek; progress is in milliseconds.
        boolean isPlayerKept = LessonMediaManager.getInstance().onOperate(this);
        if (isPlayerKept) {
            mediaIsInit = true;
        } else {
            mediaIsInit = false;
            LessonMediaManager.getInstance().getMediaManager().setListener(mediaListener);
            LessonMediaManager.getInstance().getMediaManager().play(mUrl, mSurface, getMediaName());
        }
        LessonMediaManager.getInstance().getMediaManager().playSeek(progress);
    }

    /** 动画开始 */
    @Override
    public void onAnimationStart(boolean isAutoShow) {
    }

    /** 动画结束 */
    @Override
    public void onAnimationEnd(boolean isAutoShow) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        mViewWidth = width;
        mViewHeight = height;
        MediaManager mediaManager = LessonMediaManager.getInstance().getMediaManager();
        // On the first availability the listener and autoplay are set. Local sources start loading
        // at once, while network URLs only enable the bar and wait for the user to press play,
        // which may bring up the consent prompt. Later availabilities rebind the surface and
        // rescale the picture.
        if (isFirstEntrance) {
            isFirstEntrance = false;
            mediaManager.setListener(mediaListener);
            mediaManager.setAutoPlay(true, false);
            if (!NetworkUtils.isNetUrl(mUrl)) {
                startLoadingPlayAnimal();
                mediaManager.play(mUrl, mSurface, getMediaName());
            } else {
                mPcbPlayer.setEnabled(true);
            }
        } else {
            mediaManager.setSurface(mSurface);
            transform(width, height, mVideoWidth, mVideoHeight);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // A new Surface wrapper is made for each size change, and the picture is fitted again to
        // the new view size.
        mSurface = new Surface(surface);
        mViewWidth = width;
        mViewHeight = height;
        transform(width, height, mVideoWidth, mVideoHeight);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture; clearing mSurface makes
        // play() do nothing until a new surface arrives.
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Makes the wrapper again if frames arrive after mSurface was cleared.
        if (mSurface == null) {
            mSurface = new Surface(surface);
        }
    }

    /**
     * True until the first surface arrives; onRestart sets it back so the first-entrance setup
     * runs again.
     */
    protected boolean isFirstEntrance = true;

    @Override
    public void onLeftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.full_exit_btn:
                onChangeScreenOrientation();
                break;
        }
    }

    /**
     * 横屏/竖屏 转换
     */
    public void onChangeScreenOrientation() {
        // This needs the activity from setUrl. Only an exact PORTRAIT request goes to full-screen
        // landscape; any other value, including unspecified, returns to portrait.
        LayoutParams lp = (LayoutParams) mVideoLayout.getLayoutParams();
        final WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attr);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            fullExitBtn.setVisibility(View.VISIBLE);
            mPcbPlayer.setFullScreen(true);
            lp.width = LayoutParams.MATCH_PARENT;
            // In landscape the box height becomes the full displayWidthPixels value instead of its
            // 9/16 share.
            lp.height = DeviceConfig.displayWidthPixels();
            lp.setMargins(0, 0, 0, 0);
            mVideoLayout.setLayoutParams(lp);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attr);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = DeviceConfig.displayWidthPixels() * 9 / 16;
            mPcbPlayer.setFullScreen(false);
            fullExitBtn.setVisibility(View.GONE);
        }
        if (orientationListener != null) {
            // The listener receives the orientation that was just requested.
            orientationListener.onChangeScreenOrientation(this, activity.getRequestedOrientation());
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void finish() {
        // Releases the player held by LessonMediaManager; call this when the host screen ends.
        LessonMediaManager.getInstance().releaseMediaManager();
    }

    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving the screen.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            fullExitBtn.setVisibility(View.GONE);
            onChangeScreenOrientation();
        } else {
            activity.finish();
        }
    }

    public void onRestart() {
        // Makes the next surface availability attach the listener and autoplay again, as on first
        // entry.
        isFirstEntrance = true;
    }

    @Override
    public void release() {
        // Resets the controls and shows the cover; the media manager is not touched here.
        mPcbPlayer.setProgress(0);
        mPcbPlayer.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
        mCoverIv.setVisibility(VISIBLE);
    }

    public interface OnOrientationListener {
        void onChangeScreenOrientation(View currentVideoView, int currentOrientation);
    }

    private DemoHandler mHandler;

    class DemoHandler extends Handler {

        DemoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 hides the bar unless a drag is in progress; message 2 cancels any pending
            // hide.
            switch (msg.what) {
                case 1:
                    if (!isMove) {
                        mPcbPlayer.hide();
                    }
                    break;
                case 2:
                    removeMessages(1);
                    break;
            }
        }
    }
}
