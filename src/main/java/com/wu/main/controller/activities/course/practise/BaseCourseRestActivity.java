/*
 * Shows the rest period between course practice steps. It plays that step's rest video on a
 * texture view through the shared MediaManager, with a controller bar that hides itself, and
 * offers continue, step list and exit actions. open() packs the extras that receiveParam reads
 * back; initViews binds the views; initData builds the hide handler and media manager; setData
 * supplies the step and its video name. Playback starts from setData or from
 * onSurfaceTextureAvailable on WiFi, or from the play overlay through preparePlay. mediaListener
 * callbacks drive the loading animation, the controller bar and the video transform, while onPause
 * stores the playing state and position for the next resume and prepare.
 */
package com.wu.main.controller.activities.course.practise;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.controller.activities.course.TextureViewActivity;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.info.course.StepActionModel;
import com.wu.main.model.info.course.StepModel;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaEnum;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.PlayerControllerBar;
import com.wu.main.widget.textureview.FastControllerView;
import com.wu.main.widget.textureview.RatioTextureView;
import com.wu.main.widget.title.TitleView;

import java.util.Locale;

/**
 * function:训练过程中的休息绩效展示页面
 * <p>
 */
public class BaseCourseRestActivity extends TextureViewActivity implements TitleView.IOnLeftBtnClickListener, TextureView.SurfaceTextureListener, PlayerControllerBar.IControllerListener {

    /**
     * 课程数据
     */
    protected TrainDetailInfo trainInfo;

    /**
     * 课程结果数据
     */
    protected CourseResult result;

    /**
     * 练习类型
     */
    protected int practiceType;

    /**
     * Read from the "groupId" extra; stays null when the extra is absent.
     */
    protected String groupId;
    /**
     * Set only through isPractiseComplete; open() does not pass it.
     */
    protected boolean isComplete;
    /**
     * Read from the "ordinal" extra, defaulting to 0.
     */
    protected int ordinal;
    /**
     * 休息播放的视频资源名称
     */
    private String videoName;
    private View mVPlay;

    /**
     * Long value from the "data" extra, 0 when absent.
     */
    protected long data;

    protected String instanceId;

    private TitleView mTvTitle;
    private ShapeButton mBtvContinue;
    protected LinearLayout mLlResult;

    /**
     * Starts mClass with every extra under the keys that receiveParam reads, so a key renamed here
     * must be renamed there as well.
     */
    protected static void open(Context context, TrainDetailInfo course, CourseResult courseResult, int practiceType, long data, String instanceId, String groupId, int ordinal, Class mClass) {
        Intent intent = new Intent(context, mClass);
        intent.putExtra("course", course);
        intent.putExtra("result", courseResult);
        intent.putExtra("practiceType", practiceType);
        intent.putExtra("instanceId", instanceId);
        intent.putExtra("data", data);
        intent.putExtra("groupId", groupId);
        intent.putExtra("ordinal", ordinal);
        context.startActivity(intent);
    }

    /**
     * 构建当前页面的TalkingData唯一标识
     *
     * @return TalkingData唯一标识
     */
    @Override
    protected String buildTalkingDataName() {
        // Depends on trainInfo, which receiveParam fills, so this must not run before
        // receiveParam.
        return "page_course" + trainInfo.getTrainId() + "_rest";
    }

    /**
     * Local folder for this practice's results, built from the train id and practise time; onExit
     * deletes it only after the user confirms leaving.
     */
    private String courseResultPath;

    private StepModel model;

    private ImageView mIvLoading;


    /**
     * Message 1 hides the controller bar and message 2 cancels a pending hide; hidePlayBar queues
     * message 1 three seconds ahead, and drags and taps remove it.
     */
    class DemoHandler extends Handler {
        /**
         * Use the provided {@link Looper} instead of the default one.
         *
         * @param looper The looper, must not be null.
         */
        public DemoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mPcbController.hide();
                    break;
                case 2:
                    removeMessages(1);
                    break;
                default:
                    break;
            }
        }
    }

    private RatioTextureView mRtvVideo;
    /**
     * 接收参数
     */
    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        trainInfo = (TrainDetailInfo) getIntent().getParcelableExtra("course");
        result = (CourseResult) getIntent().getParcelableExtra("result");
        practiceType = intent.getIntExtra("practiceType", 0);
        instanceId = getIntent().getStringExtra("instanceId");
        data = getIntent().getLongExtra("data", 0);
        groupId = intent.getStringExtra("groupId");
        ordinal = intent.getIntExtra("ordinal", 0);
        // Both the "course" and "result" parcelables must be present, because a missing one is
        // null and dereferencing it here throws.
        courseResultPath = SDCardConfig.PRACTISE_USER_PATH(trainInfo.getTrainId(), result.getPractiseTime());
    }


    private ImageViewWithEffects full_exit_btn;
    private RelativeLayout mVideoLayout;

    /**
     * 初始化当前页面的控件
     */
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_course_rest);
        mTvTitle = (TitleView) findViewById(R.id.tv_title);
        // 视频界面
        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        // Keeps the video area at 16:9 in portrait, e.g. a 1080 px wide display gives 1080 * 9 /
        // 16 = 607 px of height after integer division.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceConfig.displayWidthPixels() * 9 /16);
        layoutParams.setMargins(0, 0, 0, 0);
        mVideoLayout.setLayoutParams(layoutParams);

        //全屏下退出全屏按钮
        full_exit_btn = (ImageViewWithEffects) findViewById(R.id.full_exit_btn);
        full_exit_btn.setOnClickListener(this);
        mBtvContinue = (ShapeButton) findViewById(R.id.btv_continue);
        mBtvContinue.setOnClickListener(this);
        mLlResult = (LinearLayout) findViewById(R.id.ll_result);

        mRtvVideo = (RatioTextureView) findViewById(R.id.rtv_video);
        mPcbController = (PlayerControllerBar) findViewById(R.id.pcb_control);

        mVPlay = findViewById(R.id.play_layout);
        mVPlay.setOnClickListener(this);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mRtvVideo.setSurfaceTextureListener(this);
        setTvTexture(mRtvVideo);
        mPcbController.setIControllerListener(this);
        mFvFastView = (FastControllerView) findViewById(R.id.fv_fast_view);
    }

    /**
     * 初始化当前页面的数据
     */
    @Override
    protected void initData() {
        super.initData();
        // Bound to the main looper so that hiding the bar always runs on the UI thread.
        mHandler = new DemoHandler(getMainLooper());
        initMedia();
    }

    /**
     * Takes the shared MediaManager instance and registers this activity's listener again, with
     * autoplay taken from isPlaying, which onPause last recorded through openInnerActivity.
     */
    private void initMedia() {
        mediaManager = MediaManager._ins()
                .setAutoPlay(isPlaying, false)
                .setListener(mediaListener);
    }

    /**
     * 设置当前页面的需求数据
     *
     * @param model {@link StepModel} 休息的步骤模型对象
     * @param size  int 当前动作的步骤总数
     */
    protected void setData(StepModel model, int size) {
        // Kept so the step model stays available after the title is built.
        this.model = model;
        mTvTitle.setTitle(model.getName()).setLeftClickListener(this);

        BaseTextView mBtvStep = new BaseTextView(this);
        mBtvStep.setTextColor(getResources().getColor(R.color.white));
        mBtvStep.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_min));
        // Fills the step-index text with the current step from trainInfo and the total step count
        // passed in as size.
        mBtvStep.setText(String.format(Locale.getDefault(),getString(R.string.course_practise_step_index), trainInfo.getStep(), size));
        ImageView ivStep = new ImageView(this);
        ivStep.setImageResource(R.mipmap.course_step);
        LinearLayout rightView = new LinearLayout(this);
        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParam.addRule(RelativeLayout.CENTER_VERTICAL);
        rightView.setLayoutParams(rightParam);
        rightView.setOrientation(LinearLayout.HORIZONTAL);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.addView(ivStep);
        // Step icon is 12 dp square with a 3 dp gap before the text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DipPxConversion.dipToPx(this, 12), DipPxConversion.dipToPx(this, 12));
        params.rightMargin = DipPxConversion.dipToPx(this, 3);
        ivStep.setLayoutParams(params);
        rightView.addView(mBtvStep);
        mTvTitle.setRightDefine(rightView);
        mTvTitle.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                toStepActivity();
                clickEvent("countrest_btn_step_click", String.valueOf(trainInfo.getTrainId()));
            }
        });
        // Only the first action's video is used; an empty action list fails here.
        StepActionModel actionModel = model.getAction().get(0);
        videoName = actionModel.getVideo();
        // If the surface is not ready yet, playback is left to onSurfaceTextureAvailable.
        if (mSurface != null) {
            mediaManager.play(AppConfig.getDownloadUrl(videoName), mSurface, videoName);
        }
    }

    /**
     * 自定义实现左上角返回事件
     */
    @Override
    public void onLeftBtnClick() {
        onExit();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first leaves full screen; only in portrait does it ask to exit.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onChangeScreenOrientation();
        } else {
            // 竖屏
            onExit();
        }
    }

    private boolean isPlaying = true;

    /**
     * 恢复时重新初始化媒体资源
     */
    @Override
    public void onResume() {
        super.onResume();
        initMedia();
    }

    /**
     * 当前页面事件监听
     *
     * @param v 事件监听的view
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.play_layout:
                // Hides the overlay before the network check, so a declined dialog leaves the
                // controller paused with no overlay.
                mVPlay.setVisibility(View.GONE);
                preparePlay();
                break;
            case R.id.full_exit_btn:
                onChangeScreenOrientation();
                break;
            case R.id.btv_continue:
                // Resets the result's group data before closing, and unlike onExit this path
                // leaves the result folder on disk.
                result.resetGourp();
                onFinish();
                clickEvent("countrest_btn_goon_click", String.valueOf(trainInfo.getTrainId()));
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the play overlay for the loading indicator; the cast requires the loading image's
     * drawable to be an AnimationDrawable.
     */
    protected void startLoadingPlayAnimal() {
        mVPlay.setVisibility(View.GONE);
        AnimationDrawable animation = (AnimationDrawable) mIvLoading.getDrawable();
        mIvLoading.setVisibility(View.VISIBLE);
        animation.start();
    }

    private void stopLoadingPlayAnimal() {
        // Null check covers media callbacks that may arrive before initViews has bound the view.
        if (mIvLoading != null) {
            mIvLoading.clearAnimation();
            mIvLoading.setVisibility(View.GONE);
        }
    }

    private void preparePlay() {
        NetworkUtils.NetWorkEnum netWorkEnum = NetworkUtils.getNetWorkState();
        // Asks for confirmation only on a metered connection (network present but not WiFi) and
        // only until the user first agrees; no network and WiFi both play at once.
        if (netWorkEnum != NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE && netWorkEnum != NetworkUtils.NetWorkEnum.NetWork_WIFI && !isAuthorize) {
            new WarningDialog.Builder(this)
                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                    .setContent(R.string.are_you_sure_play_video)
                    .setButtonEnum(WarningDialog.warningButtonEnum.both)
                    .setPositiveText(R.string.yes)
                    .setNegativeText(R.string.no)
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onOnlyCancelClick() {

                        }

                        @Override
                        public void onPositiveClick() {
                            // Once set, later plays in this activity skip the dialog.
                            isAuthorize = true;
                            play();
                        }

                        @Override
                        public void onNegativeClick() {
                            // Declining leaves the controller showing the paused state.
                            mPcbController.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
                        }
                    })
                    .build()
                    .show();
        } else {
            play();
        }
    }

    /**
     * Cleared only by creating the activity again; not saved across instances.
     */
    private boolean isAuthorize = false;

    /**
     * 播放视频
     */
    private void play() {
        // Does nothing until a surface exists, because the player needs one to render.
        if (mSurface != null) {
            if (mediaManager == null) {
                mediaManager = MediaManager._ins();
            }
            startLoadingPlayAnimal();
            // Forces autoplay on, overriding the state that initMedia restored, because the user
            // asked to play.
            mediaManager.setAutoPlay(true,false);
            mediaManager.play(AppConfig.getDownloadUrl(videoName), mSurface, videoName);
            hidePlayBar();
        }
    }

    /**
     * True while the user drags; progress reports from the player are ignored then so they do not
     * overwrite the drag preview.
     */
    private boolean isAcceptFromMove = false;

    @Override
    protected void onMoveStart() {
        super.onMoveStart();
        // Playback pauses and the bar stays visible for the whole drag, with any pending hide
        // cancelled.
        isAcceptFromMove = true;
        mediaManager.pause();
        mPcbController.show();
        mHandler.removeMessages(1);
    }

    @Override
    protected void onMoveHorizontal(float xMove, float xMoveTotal) {
        super.onMoveHorizontal(xMove, xMoveTotal);
        // currentPosition is in ms and the fast view works in seconds, e.g. 42000 ms gives 42 s,
        // and a fast time of 50 s shows as 50000 on the bar.
        mPcbController.setProgress(mFvFastView.setFastTime((int) xMoveTotal, currentPosition / 1000) * 1000);
    }

    @Override
    protected void onMoveComplete(float xMoveTotal) {
        super.onMoveComplete(xMoveTotal);
        // Seeks to the dragged time before clearing the drag flag and resuming, so progress
        // reports start again from the new position.
        onDrag(mFvFastView.setFastEnd((int) xMoveTotal, currentPosition / 1000) * 1000);
        isAcceptFromMove = false;
        mediaManager.resumePlay(mSurface);
        hidePlayBar();
    }

    private int mViewWidth;
    private int mViewHeight;
    private FastControllerView mFvFastView;


    @Override
    protected void onVirtualClick() {
        super.onVirtualClick();
        // A tap ends any fast-seek preview and toggles the bar; if the bar is still shown 1100 ms
        // later, the usual three-second hide is queued.
        mFvFastView.setFastEnd();
        mHandler.removeMessages(1);
        mPcbController.onVideoClick();
        mPcbController.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPcbController.getVisibility() == View.VISIBLE) {
                    hidePlayBar();
                }
            }
        }, 1100);
    }

    /**
     * 跳转到休息的完成步骤展示Activity
     */
    protected void toStepActivity() {
        openInnerActivity();
    }

    /**
     * 记录当前播放状态与进度，并暂停播放
     */
    protected void openInnerActivity() {
        // Records whether playback was running and where, then pauses; onPause and the step button
        // both call this, and initMedia and the prepare seek use the saved values.
        isPlaying = mediaManager.isPlaying();
        position = mediaManager.getPosition();
        mediaManager.pause();
    }

    private PlayerControllerBar mPcbController;

    protected void isPractiseComplete(boolean isComplete) {
        this.isComplete = isComplete;
        if (isComplete) {
            // Label depends on whether the whole practice is finished or only this rest is.
            mBtvContinue.setText(R.string.courses_common_practise_rest_complete);
        } else {
            mBtvContinue.setText(R.string.courses_common_practise_rest_continue);
        }
    }


    private int mVideoHeight;
    private int mVideoWidth;
    private DemoHandler mHandler;

    private MediaManager mediaManager;

    protected Surface mSurface;

    /**
     * Last reported progress in ms; stays frozen during a drag and is the base for fast seeking.
     */
    int currentPosition;

    /**
     * Saved position that the prepare callback seeks to; 0 until openInnerActivity first runs.
     */
    private int position;

    /**
     * Cleared on the first surface callback, which comes before any play here, so every prepare
     * seeks to the saved position.
     */
    private boolean isFirstSurfaceAvailable = true;

    /**
     * TextureView回调，当前Activity未在后台&纹理，已准备就绪，初始化数据等操作
     *
     * @param surface 纹理
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new Surface wraps the texture on each availability, and the view size is kept for
        // transform.
        mSurface = new Surface(surface);
        mViewWidth = width;
        mViewHeight = height;
        if (isFirstSurfaceAvailable) {
            isFirstSurfaceAvailable = false;
        }
        // Starts by itself only on WiFi and once setData has supplied a video; otherwise the user
        // starts it with the play overlay.
        if (!TextUtils.isEmpty(videoName) && NetworkUtils.getNetWorkState() == NetworkUtils.NetWorkEnum.NetWork_WIFI) {
            mVPlay.setVisibility(View.VISIBLE);
            startLoadingPlayAnimal();
            mediaManager.play(AppConfig.getDownloadUrl(videoName), mSurface, videoName);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        mViewWidth = width;
        mViewHeight = height;
        // Refits the picture with the last known video size, which stays 0 until the first
        // prepare.
        transform(width, height, mVideoWidth, mVideoHeight);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Fallback that builds a surface if frames arrive before one exists.
        if (mSurface == null) {
            mSurface = new Surface(surface);
        }
    }

    private boolean isPrepared = false;

    protected MediaManager.MediaListener mediaListener = new MediaManager.MediaListener() {

        @Override
        protected void onError(MediaEnum mediaEnum) {
            // Clearing isPrepared makes the next onPlay reload through play() instead of resuming.
            isPrepared = false;
            stopLoadingPlayAnimal();
            if (mPcbController != null) {
                mPcbController.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
            }
        }

        @Override
        protected void onComplete(String audioName) {
            // Shows the play overlay again so the finished video can be restarted.
            mVPlay.setVisibility(View.VISIBLE);
            if (mPcbController != null) {
                mPcbController.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
            }
        }

        @Override
        protected void onPlayBuffer(int percent) {
            super.onPlayBuffer(percent);
            if (mPcbController != null) {
                mPcbController.setSecondProgress(percent);
            }
        }

        @Override
        protected void onAction(MediaActionEnum mediaActionEnum) {
            switch (mediaActionEnum.id) {
                //准备完成
                case 7:
                    stopLoadingPlayAnimal();
                    if (!isFirstSurfaceAvailable) {
                        mediaManager.playSeek(position);
                    }
                    isPrepared = true;
                    // obj[0] is the duration in the same ms unit as progress (divided by 1000 for
                    // the fast view's seconds), and obj[2] and obj[3] are the video width and
                    // height.
                    int duration = (int) mediaActionEnum.obj[0];
                    mVideoWidth = (int) mediaActionEnum.obj[2];
                    mVideoHeight = (int) mediaActionEnum.obj[3];
                    mPcbController.setDurationTime(duration);
                    transform(mViewWidth, mViewHeight, mVideoWidth, mVideoHeight);
                    mFvFastView.setTotalTime(duration / 1000);
                    break;
                //开始播放
                case 8:
                    mVPlay.setVisibility(View.GONE);
                    mPcbController.setStatus(PlayerControllerBar.PlayStatus.PLAYING);
                    hidePlayBar();
                    break;
                //播放进度
                case 9:
                    // Progress reports are dropped while a drag is in progress.
                    if (!isAcceptFromMove) {
                        currentPosition = (int) mediaActionEnum.obj[0];
                        mPcbController.setProgress(currentPosition);
                    }
                    break;
                //暂停
                case 10:
                    mPcbController.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 播放控制器回调
     */
    @Override
    public void onPlay() {
        // Resumes a prepared player; otherwise play() loads the video again, which also covers
        // recovery after an error.
        if (isPrepared) {
            mediaManager.resumePlay(mSurface);
        } else {
            play();
        }
    }

    @Override
    public void onPlayPause() {
        mediaManager.pause();
    }

    @Override
    public void onPause() {
        // Saves the playing state and position and pauses, so onResume and the next prepare can
        // restore them.
        super.onPause();
        openInnerActivity();
    }

    @Override
    public void onFullScreen() {
        onChangeScreenOrientation();
    }

    @Override
    public void onDrag(int time) {
        // time uses the same ms unit as the progress bar.
        mediaManager.playSeek(time);
    }

    @Override
    public void onAnimationStart(boolean isShow) {

    }

    @Override
    public void onAnimationEnd(boolean isShow) {

    }
    /**
     * 横竖屏切换
     */
    @Override
    protected void onChangeScreenOrientation() {
        super.onChangeScreenOrientation();
        // Portrait here selects the full-screen layout: title and continue button hidden, exit
        // button shown, and the video area sized to the display's height by width, i.e. swapped
        // for landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTvTitle.setVisibility(View.GONE);
            full_exit_btn.setVisibility(View.VISIBLE);
            mBtvContinue.setVisibility(View.GONE);
            mPcbController.setFullScreen(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceConfig.displayHeightPixels(), DeviceConfig.displayWidthPixels());
            layoutParams.setMargins(0, 0, 0, 0);
            mVideoLayout.setLayoutParams(layoutParams);
        } else {
            mPcbController.setFullScreen(false);
            mTvTitle.setVisibility(View.VISIBLE);
            full_exit_btn.setVisibility(View.GONE);
            mBtvContinue.setVisibility(View.VISIBLE);
            // Back to the portrait 16:9 area used in initViews.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceConfig.displayWidthPixels() * 9 /16);
            layoutParams.setMargins(0, 0, 0, 0);
            mVideoLayout.setLayoutParams(layoutParams);
        }
    }



    protected void hidePlayBar() {
        // Each call queues another hide message three seconds ahead; drag start and taps remove
        // all of them.
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * 完成当前页功能，退出
     */
    protected void onFinish() {
        // Closes without touching the stored result, unlike the confirmed exit.
        finish();
    }

    /**
     * 关闭当前界面
     */
    protected void onExit() {
        new WarningDialog.Builder(this)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setContent(R.string.course_practise_exit_warning_tip)
                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                .setPositiveText(R.string.course_practise_exit_warning_positive)
                .setNegativeText(R.string.course_practise_exit_warning_negative)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        // Confirming stops the app-wide timer, deletes this practice's result
                        // folder on the background serial task, then closes.
                        BaseApplication.stopTimeing();
                        //课程信息清空
                        new Task(1, new ITaskHandler() {

                            @Override
                            public void handler(Task task, int msg, Object[] args) {
                                SDCardUtils.deletePath(courseResultPath);
                            }
                        }).postToBackgroundSerial();
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOnlyCancelClick() {

                    }
                })
                .build()
                .show();
    }

    /**
     * 覆写父类finish 销毁当前父类页面时，释放MediaManager的资源
     *
     */
    @Override
    public void finish() {
        // Stops playback on every path that calls finish; the null check covers finishing before
        // initData has created the manager.
        if (mediaManager != null){
            mediaManager.stopPlay();
        }
        super.finish();
    }
}
