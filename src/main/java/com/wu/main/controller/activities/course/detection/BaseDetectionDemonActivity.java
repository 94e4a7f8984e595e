/*
 * Demo screen shown before a detection: it loads the detection's goal, body-action text and intro
 * video name, and falls back to a locally cached copy when the request fails. The intro video
 * plays on a TextureView through the shared MediaManager. The surface callbacks record the view
 * size and surface, and the media listener records the video size and scales the video with
 * transform. The start button goes through toDetectionActivity to the subclass's detection Intent,
 * via the mute test when needed, and then closes this screen. finish stops and releases the
 * player, so later lifecycle calls skip it.
 */
package com.wu.main.controller.activities.course.detection;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.course.TextureViewActivity;
import com.wu.main.controller.activities.setting.MuteTestActivity;
import com.wu.main.model.data.detection.CheckData;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.textureview.RatioTextureView;
import com.wu.main.widget.title.TitleView;

import org.json.JSONObject;

/***
 * <br>类描述:  检测示范基类
 */
public class BaseDetectionDemonActivity extends TextureViewActivity implements TitleView.IOnLeftBtnClickListener,
        TextureView.SurfaceTextureListener {

    /**
     * Identifies the detection for the info request, the cache key, the analytics names and, in
     * subclasses, the download paths.
     */
    protected int checkId;

    protected ShapeButton mSbStart;
    protected LinearLayout custom_top_view;
    protected TitleView mTvTitle;
    protected View mVHistory;
    protected BaseTextView mBtvDestination;
    protected BaseTextView mBtvBodyAction;
    protected RatioTextureView mRtvVideo;
    protected View mVLlPlay;
    protected View mVRlPlay;
    protected View mVCover;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; play taps are ignored
     * at other times.
     */
    private boolean isViewSurfacePrepared;
    private String prologueVideo;
    private Surface surface;
    private MediaManager mediaManager;
    /**
     * The video size comes from media event 7 and the view size from the surface callbacks; an
     * mVideoWidth above 0 also marks that playback has started and can be resumed.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private int mViewHeight;
    private int mViewWidth;

    private MediaManager.MediaListener listener = new MediaManager.MediaListener() {
        @Override
        protected void onAction(MediaActionEnum media) {
            // Event ids are compared as raw numbers; every branch except 7 puts the play button
            // and cover back on screen.
            switch (media.id) {
                case 11:
                    mVLlPlay.setVisibility(View.VISIBLE);
                    mVCover.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    mVCover.setVisibility(View.GONE);
                    // Event 7 carries the video width and height at obj[2] and obj[3]; they are
                    // kept so onSurfaceTextureAvailable can reapply the transform to a new
                    // surface.
                    int width = (int) media.obj[2];
                    int height = (int) media.obj[3];
                    mVideoWidth = width;
                    mVideoHeight = height;
                    transform(mViewWidth, mViewHeight, width, height);
                    break;
                case 12:
                    // Event 12 also shows a load failure dialog before resetting the controls.
                    new WarningDialog.Builder(BaseDetectionDemonActivity.this).setContent("加载失败，请检查网络连接").build().show();
                    mVLlPlay.setVisibility(View.VISIBLE);
                    mVCover.setVisibility(View.VISIBLE);
                    break;
                case 13:
                    mVLlPlay.setVisibility(View.VISIBLE);
                    mVCover.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_detection_demo);
        mTvTitle = (TitleView) findViewById(R.id.tv_title);
        mTvTitle.setLeftClickListener(this);
        custom_top_view = (LinearLayout) findViewById(R.id.custom_top_view);
        custom_top_view.setVisibility(View.INVISIBLE);
        mVHistory = findViewById(R.id.record_btn);
        mVHistory.setOnClickListener(this);
        mRtvVideo = (RatioTextureView) findViewById(R.id.rtv_video);
        setTvTexture(mRtvVideo);
        mRtvVideo.setBackgroundColor(Color.BLUE);
        mRtvVideo.setSurfaceTextureListener(this);
        mVLlPlay = findViewById(R.id.ll_play);
       mVLlPlay.setOnClickListener(this);
        mVRlPlay = findViewById(R.id.rl_play);
        mVCover = findViewById(R.id.v_cover);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVRlPlay.getLayoutParams();
        // Height is 0.725 of the width left after padding on both sides; for a 1080 px screen with
        // 48 px padding, (1080 - 96) * 0.725 = 713.4, truncated to 713 px.
        layoutParams.height = (int) ((DeviceConfig.displayWidthPixels() - getResources().getDimension(R.dimen.padding_large) * 2) * 0.725);
        mVRlPlay.setLayoutParams(layoutParams);
        mRtvVideo.setRate(1.38f);
        mBtvDestination = (BaseTextView) findViewById(R.id.detection_objective_tv);
        mBtvBodyAction = (BaseTextView) findViewById(R.id.motion_explanation_tv);
        mSbStart = (ShapeButton) findViewById(R.id.detection_btn);
        mSbStart.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        CheckData checkData = new CheckData(this);
        // A successful response is cached under detection_detail_info_ plus checkId before it is
        // applied, so getCheckDetailFail can replay it when offline.
        checkData.getCheckInfo(checkId, new CheckData.ICheckResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                HelperUtils.getHelperAppInstance().setValue(("detection_detail_info_" + checkId), json.toString());
                getCheckDetailSuccess(json);
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                getCheckDetailFail(errno, errMsg, isHandledInFramework);
            }
        });
        // The player is obtained after the request starts; onStart and onPause skip it while it is
        // null.
        mediaManager = MediaManager._ins().setListener(listener);
    }

    @Override
    public void finish() {
        super.finish();
        // Nulling the player makes later onPause and onStart calls skip it.
        if (mediaManager != null) {
            mediaManager.stopPlay();
            mediaManager.release();
            mediaManager = null;
        }
    }

    /***
     * <br>功能简述:获取详细信息成功
     * <br>功能详细描述: 子类须继续父类此方法
     * <br>@param json  详细信息
     */
    protected void getCheckDetailSuccess(JSONObject json) {
        mBtvDestination.setText(JsonUtils.getString(json, "target"));
        mBtvBodyAction.setText(JsonUtils.getString(json, "introduce"));
        // Kept for the play button, which builds the download URL from it.
        prologueVideo = JsonUtils.getString(json, "prologueVideo");
    }

    /***
     * <br>功能简述:获取详细信息失败时,使用本地保存的检测详细信息
     * <br>@param errno
     * <br>@param errMsg
     * <br>@param isHandledInFramework
     */
    protected void getCheckDetailFail(int errno, String errMsg, boolean isHandledInFramework) {
        // An empty cache leaves the views unchanged; a cached string that fails to parse is
        // printed and ignored.
        String detailInfo = HelperUtils.getHelperAppInstance().getSValue("detection_detail_info_" + checkId, "");
        if (!TextUtils.isEmpty(detailInfo)) {
            try {
                getCheckDetailSuccess(new JSONObject(detailInfo));
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /***
     * <br>功能简述:查看历史
     * <br>注意: 需子类重写
     */
    protected void startHistoryClick() {
    }

    /***
     * <br>功能简述:开始检测
     */
    protected void startDetectionClick() {
        toDetectionActivity();
    }

    /***
     * <br>功能简述: 检测界面的Intent, 子类须实现
     */
    protected Intent getDetectionActivityIntent() {
        // Subclasses override this; the result goes straight to startActivity or
        // MuteTestActivity.open.
        return null;
    }

    /***
     * <br>功能简述: 跳转到检测界面
     */
    protected void toDetectionActivity() {
        // Resetting the video width makes a later play tap start over from the URL instead of
        // resuming.
        mVideoWidth = 0;
        Intent intent = getDetectionActivityIntent();
        if (CourseUtils.isNeedMuteTest(this)) {
            MuteTestActivity.open(this, false, false, intent);
        } else {
            startActivity(intent);
        }
        // Re-enables the start button that onClick disabled, then finishes this screen in a Task
        // posted to the UI thread, after the next activity has been requested.
        mSbStart.setEnabled(true);
        new Task(10, new ITaskHandler() {
            @Override
            public void handler(Task task, int msg, Object[] args) {
                finish();
            }
        }).postToUI();
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_test" + this.checkId + "_info";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String talkingdataId = null;
        switch (v.getId()) {
            case R.id.detection_btn:
                // Disabled to block repeated taps; toDetectionActivity enables it again, and in
                // the download subclass so does cancelling a failed download.
                mSbStart.setEnabled(false);
                startDetectionClick();
                talkingdataId = "testinfo_btn_start_click";
                break;
            case R.id.record_btn:
                startHistoryClick();
                talkingdataId = "testinfo_btn_history_click";
                break;
            case R.id.ll_play:
                // Before the surface exists, the tap does nothing except record analytics.
                if (isViewSurfacePrepared) {
                    // A known video size means playback has already run, so it resumes on the
                    // current surface instead of downloading again.
                    if (mVideoWidth > 0) {
                        mediaManager.resumePlay(surface);
                    } else {
                        mediaManager.play(AppConfig.getDownloadUrl(prologueVideo), surface, prologueVideo);
                    }
                    mVLlPlay.setVisibility(View.GONE);
                    mVCover.setVisibility(View.GONE);
                }
                talkingdataId = "testdo_btn_example_click";
                break;
        }
        // Analytics are sent only for the three handled views, with checkId as the value.
        if(!TextUtils.isEmpty(talkingdataId)){
            clickEvent(talkingdataId, String.valueOf(checkId));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Each available texture gets a new Surface that is handed to the player; a video size
        // that is already known is reapplied to the new view size.
        this.surface = new Surface(surface);
        isViewSurfacePrepared = true;
        mViewWidth = width;
        mViewHeight = height;
        if (mVideoWidth > 0) {
            transform(mViewWidth, mViewHeight, mVideoWidth, mVideoHeight);
        }
        mediaManager.setSurface(this.surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        this.surface = new Surface(surface);
        mViewWidth = width;
        mViewHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        isViewSurfacePrepared = false;
        this.surface = null;
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Recreates the Surface if frames arrive after it was cleared.
        if (this.surface == null) {
            this.surface = new Surface(surface);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing restores the play button and cover, so the user restarts the video by hand.
        mVLlPlay.setVisibility(View.VISIBLE);
        mVCover.setVisibility(View.VISIBLE);
        if (mediaManager != null) {
            mediaManager.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-registers the listener and turns on auto play only while a player is held.
        if (mediaManager != null) {
            mediaManager = MediaManager._ins().setListener(listener)
                    .setAutoPlay(true, false);
        }
    }
}
