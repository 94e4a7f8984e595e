/*
 * Shows a sliding share sheet for a result passed in by Intent and sends it to the platform the
 * user picks from a grid. The grid is built from the share type and from which of WeChat and QQ
 * are installed. A tap either makes an image right away (the in-app circle) or first asks
 * ShareData for a ShareInfo and then, for non-detection results, makes an image holding its QR
 * code; share() then sends to the chosen platform. Every share outcome, back press, outside tap
 * and post-trend event ends in the exit animation, which calls closeActivity() to finish once, and
 * finish() releases the platform helpers.
 */
package com.wu.main.controller.activities.share;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.AppIconUtils;
import com.wu.main.app.utils.CreateShareImageUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.ShareUtils;
import com.wu.main.controller.activities.circle.CircleCreateFeedActivity;
import com.wu.main.controller.adapters.SharePlatformAdapter;
import com.wu.main.model.data.ShareData;
import com.wu.main.model.info.ShareInfo;
import com.wu.main.model.info.share.DetectionResultShareInfo;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformInfo;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformShareListener;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.qq.QqUtils;
import com.wu.main.tools.thirdparty.qq_sina_wechat.sina.SinaWeiboUtils;
import com.wu.main.tools.thirdparty.qq_sina_wechat.wechat.WeChat;
import com.wu.main.widget.gridview.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;

/**
 * @brief 分享页
 */
public class ShareActivity extends BaseActivity implements EventObserver {
    /**
     * Intent extra key for the ResultShareInfo parcelable that receiveParam() reads; everything on
     * this page depends on it.
     */
    public static final String PARAM_SHARE_INFO = "shareInfo";

    /* 空白区域点击监听 */
    private OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // The transparent area above the panel and the sbShapeButton both run the same exit
            // animation, so tapping outside the sheet and pressing the button close it the same
            // way.
            switch (v.getId()) {
            case R.id.v_space_course:
            case R.id.sbShapeButton:
                startExitAnimation();
                break;
            default:
                break;
            }
        }
    };

    /** 是否已经结束标志位 */
    private boolean mIsFinish = false;
    /** 是否在执行出场动画 */
    private boolean isStartExitAnimation = false;

    /**
     * Slid in from below its own height on entry and back down on exit; hidden with GONE when the
     * exit animation ends.
     */
    private RelativeLayout mSharePanel;
    /**
     * Faded in and out with the panel; it is also the tap-outside target.
     */
    private View mEmptyView;
    private NoScrollGridView mGridView;
    /**
     * Grid positions index straight into this list in the item click listener, so the adapter must
     * be given this same list in the same order.
     */
    private ArrayList<PlatformInfo> mPlatformList;
    /**
     * Its share type and isDetection() flag choose the grid items, the image generator and how
     * each platform sends.
     */
    private ResultShareInfo mShareResultInfo;
    /**
     * The three platform helpers are released in finish(); mWeChat and mQQUtils are created in
     * initSharePlatform, while mSina is only created when Sina is picked.
     */
    private QqUtils mQQUtils;
    private WeChat mWeChat;
    private SinaWeiboUtils mSina;

    /**
     * Path of the image from CreateShareImageUtils, set in its callback just before share();
     * share() reads it for the circle and for non-detection results, and deleteShareImage() uses
     * it.
     */
    private String shareImagePath;

    /// 分享监听
    private PlatformShareListener shareListener = new PlatformShareListener() {

        @Override
        public void onShareError(PlatformType type, String errorMsg) {
            // Error and cancel delete the image and close without a toast; only completion shows
            // the success toast.
            deleteShareImage();
            startExitAnimation();
        }

        @Override
        public void onShareCompelete(PlatformType type) {
            // Runs the same cleanup as the error path, plus the success toast before closing.
            deleteShareImage();
            shareSuccess();
            startExitAnimation();
        }

        @Override
        public void onShareCancel(PlatformType type) {
            deleteShareImage();
            startExitAnimation();
        };
    };

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // Hands this activity to the ShareUtils singleton before anything else reads the Intent.
        ShareUtils.getInstance(this).setShareActivityInstance(this);

        // With no result info there is nothing to share, so the page finishes.
        mShareResultInfo = getIntent().getParcelableExtra(PARAM_SHARE_INFO);
        if (mShareResultInfo == null) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must be inflated before initWidget() looks up the views and before the enter
        // animation reads the panel's height.
        setContentView(R.layout.share_layout);

        initWidget();
        startEnterAnimation();

        // 这些事件到来时关闭分享页
        EventProxy.addEventListener(this, IEventConstant.EVENT_POST_TREND_SUCCESS, IEventConstant.EVENT_POST_TREND_FAILED, IEventConstant.EVENT_POST_TREND_CANCEL);
    }

    /**
     * @brief 开启入场动画
     */
    private void startEnterAnimation() {
        if (mSharePanel != null && mEmptyView != null) {
            // Posting waits until the panel has been laid out; before that getHeight() is 0 and
            // the slide would not move. With a 300 px panel, translationY goes from 300 to 0.
            mSharePanel.post(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator ToolBarAnimAlpha = ObjectAnimator.ofFloat(mEmptyView, "alpha",
                            new float[] { 0.0F, 1.0F });
                    // The fade lasts 750 ms and the slide 350 ms; both start together, so the
                    // panel settles while the background is still fading in.
                    ToolBarAnimAlpha.setDuration(750);
                    ObjectAnimator ToolBarAnimTranslationY = ObjectAnimator.ofFloat(mSharePanel, "translationY",
                            new float[] { mSharePanel.getHeight(), 0 });
                    ToolBarAnimTranslationY.setDuration(350);
                    AnimatorSet ToolBarAnimatorSet = new AnimatorSet();
                    ToolBarAnimatorSet.play(ToolBarAnimAlpha).with(ToolBarAnimTranslationY);
                    ToolBarAnimatorSet.setInterpolator(new AccelerateInterpolator());
                    ToolBarAnimatorSet.start();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        startExitAnimation();
    }

    @Override
    public void finish() {
        if (mQQUtils != null) {
            mQQUtils.release();
        }
        if (mWeChat != null) {
            mWeChat.release();
        }
        if (mSina != null) {
            mSina.release();
        }
        super.finish();
    }

    /**
     * @brief 开启出场动画
     */
    private void startExitAnimation() {
        // Several paths can ask to close (share callbacks, back, taps, events, dialog dismiss);
        // this flag stops a second exit animation from starting while one runs.
        if (isStartExitAnimation) {
            return;
        }

        if (mSharePanel != null && mEmptyView != null) {
            ObjectAnimator bgAlphaAnimator = ObjectAnimator.ofFloat(mEmptyView, "alpha", new float[] { 1.0F, 0.0F });
            ObjectAnimator ToolBarAnimTranslationY = ObjectAnimator.ofFloat(mSharePanel, "translationY", new float[] {
                    0, mSharePanel.getHeight() });
            AnimatorSet ToolBarAnimatorSet = new AnimatorSet();

            // A duration set on the AnimatorSet overrides its children's, so the fade and the
            // slide both take 500 ms.
            ToolBarAnimatorSet.setDuration(500);
            ToolBarAnimatorSet.play(bgAlphaAnimator).with(ToolBarAnimTranslationY);
            ToolBarAnimatorSet.setInterpolator(new AccelerateInterpolator());
            ToolBarAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The guard flag is set only once the set actually starts and is cleared on
                    // end or cancel.
                    isStartExitAnimation = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mEmptyView != null) {
                        // Clearing the background and hiding the panel keeps the sheet from
                        // showing again while the activity finishes.
                        mEmptyView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        mEmptyView.clearAnimation();
                    }
                    if (mSharePanel != null) {
                        mSharePanel.setVisibility(View.GONE);
                        mSharePanel.clearAnimation();
                    }

                    isStartExitAnimation = false;
                    // The flag is cleared before closing; closeActivity() has its own guard
                    // against finishing twice.
                    closeActivity();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled exit does not close the page, so a later trigger can run the
                    // exit again.
                    isStartExitAnimation = false;
                }
            });
            ToolBarAnimatorSet.start();
        } else {
            // If the views were not found there is nothing to animate, so the page closes at once.
            closeActivity();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        initSharePlatform();
        mGridView.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list order matches the adapter's order, so position maps straight to the
                // platform.
                PlatformInfo platformInfo = mPlatformList.get(position);
                // The circle share needs only an image; every other platform first needs a
                // ShareInfo from ShareData.
                if (platformInfo.getType() == PlatformType.CIRCLE) {
                    shareToCircle(platformInfo);
                } else {
                    shareToPlatform(platformInfo);
                }
            }
        });
        // Set after initSharePlatform() so the adapter gets the full list.
        mGridView.setAdapter(new SharePlatformAdapter(ShareActivity.this, mPlatformList));
    }

    /**
     * @brief 回到分享页时关闭加载对话框
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this stopped activity, for example from a platform app or the circle post
        // screen, closes the loading dialog that was left open.
        JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
    }

    /**
     * @brief 初始化分享结果数据
     */
    private void initSharePlatform() {
        // Order is circle, then WeChat and Moments if WeChat is installed, then QQ and Qzone if QQ
        // is installed, then Sina, then Copy Link for four types. With neither app installed and a
        // Stability result the list is CIRCLE, SINA, LINK.
        mPlatformList = new ArrayList<PlatformInfo>();
        /// 音圈
        mPlatformList.add(new PlatformInfo(PlatformType.CIRCLE, R.mipmap.share_circle, getString(R.string.share_circle)));

        /// 微信相关
        mWeChat = new WeChat(this);
        if (mWeChat.isWeChatInstalled()) {
            // The share listener is only attached when the app is installed, which is also the
            // only case where its grid items appear.
            mWeChat.setShareListener(shareListener);
            /// 微信
            mPlatformList.add(new PlatformInfo(PlatformType.WECHAT, R.mipmap.share_wechat, getString(R.string.share_wechat)));
            /// 朋友圈
            mPlatformList.add(new PlatformInfo(PlatformType.WECHATFRIEND, R.mipmap.share_moments, getString(R.string.share_wechat_friend)));
        }

        /// QQ相关
        mQQUtils = new QqUtils(this);
        if (mQQUtils.isInstallQQ(this)) {
            mQQUtils.setShareListener(shareListener);
            /// QQ
            mPlatformList.add(new PlatformInfo(PlatformType.QQ, R.mipmap.share_qq, getString(R.string.share_qq)));
            /// QQ空间
            mPlatformList.add(new PlatformInfo(PlatformType.QZONE, R.mipmap.share_qzone, getString(R.string.share_qzone)));
        }

        /// 微博
        mPlatformList.add(new PlatformInfo(PlatformType.SINA, R.mipmap.share_weibo, getString(R.string.share_sina)));

        /// 复制链接（只有这几种分享类型有复制链接功能）
        switch (mShareResultInfo.getShareType()) {
        // Only these four types get the Copy Link item; every other type ends with Sina.
        case Stability:
        case Gamut:
        case Intonation:
        case Synthesize:
            mPlatformList.add(new PlatformInfo(PlatformType.LINK, R.mipmap.share_link, getString(R.string.share_copy_link)));
            break;
        default:
            break;
        }
    }

    /**
     * @brief 分享到第三方平台
     * @param platformInfo 平台对象
     */
    private void shareToPlatform(final PlatformInfo platformInfo) {
        int shareType;

        // Detection results pass their type id as is; other results pass 5 if the type is
        // DetectionResult and 4 otherwise, so PracticeBreath gives 4.
        if (mShareResultInfo.isDetection()) {
            shareType = mShareResultInfo.getShareType().getId();
        } else {
            shareType = (mShareResultInfo.getShareType().getId() == ShareType.DetectionResult.getId()) ? 5 : 4;
        }
        // The result comes back through the callback; share() is reached only from there, never
        // synchronously.
        new ShareData(this).buildShareInfo(shareType, mShareResultInfo.getShareData(), platformInfo.getType(), new ShareData.IShareInfoListener() {

            @Override
            public void result(boolean isSuccess, ShareInfo shareInfo) {
                // When building fails, the sheet stays open: there is no error callback and no
                // exit.
                if (!isSuccess || platformInfo == null) {
                    return;
                }

                // share() reads the ShareInfo back from platformInfo, so it must be attached
                // before any branch below calls it.
                platformInfo.setShareInfo(shareInfo);

                // Detection results are sent as a link card with no generated image; other results
                // first need an image, and share() runs from the generator's callback.
                if (mShareResultInfo.isDetection()) {
                    share(platformInfo);
                } else {
                    CreateShareImageUtils createShareImageUtils = new CreateShareImageUtils(ShareActivity.this, new CreateShareImageUtils.IListener() {
                                @Override
                                public void result(boolean isSuccess, String imagePath) {
                                    if (isSuccess) {
                                        shareImagePath = imagePath;
                                        share(platformInfo);
                                    } else {
                                        if (shareListener != null) {
                                            // A failed image goes through the normal error path,
                                            // so the page closes and no toast is shown.
                                            shareListener.onShareError(platformInfo.getType(), "create Image failed");
                                        }
                                    }
                                }
                            });
                    if (mShareResultInfo.getShareType() == ShareType.DetectionResult) {
                        ((DetectionResultShareInfo) mShareResultInfo.getDetectionShareInfo()).setQRCodeUrl(shareInfo.getDownloadQRCode());
                        createShareImageUtils.createDetectionSharePlatformImage(mShareResultInfo.getDetectionShareInfo());
                    } else {
                        mShareResultInfo.getPracticeShareInfo().setQr_code(shareInfo.getDownloadQRCode());
                        createShareImageUtils.createPracticeSharePlatformImage(mShareResultInfo.getPracticeShareInfo());
                    }
                }
            }
        });
    }

    /**
     * @brief 分享到音圈
     * @param platformInfo 分享数据对象
     */
    private void shareToCircle(final PlatformInfo platformInfo) {
        // The circle path never fetches a ShareInfo, so platformInfo.getShareInfo() stays unset
        // here; share()'s CIRCLE branch does not use it.
        CreateShareImageUtils createShareImageUtils = new CreateShareImageUtils(this, new CreateShareImageUtils.IListener() {
                    @Override
                    public void result(boolean isSuccess, String imagePath) {
                        if (isSuccess) {
                            shareImagePath = imagePath;
                            share(platformInfo);
                        } else {
                            if (shareListener != null) {
                                shareListener.onShareError(platformInfo.getType(), "create Image failed");
                            }
                        }
                    }
                });

        // The image generator depends on the share type; DetectionResult reuses the platform
        // image. Any other type makes no image, so the callback never runs and nothing is shared.
        switch (mShareResultInfo.getShareType()) {
        case Stability:
        case Gamut:
        case Intonation:
        case Synthesize:
            createShareImageUtils.createShareCircleImage(mShareResultInfo.getDetectionShareInfo());
            break;
        case PracticeIntonation:
        case PracticeBreath:
            createShareImageUtils.createPracticeShareCircleImage(mShareResultInfo.getPracticeShareInfo());
            break;
        case DetectionResult:
            createShareImageUtils.createDetectionSharePlatformImage(mShareResultInfo.getDetectionShareInfo());
            break;
        default:
            break;
        }
    }

    /**
     * @brief 第三方平台分享
     * @param platformInfo 分享数据对象
     */
    private void share(PlatformInfo platformInfo) {
        // A null platform reports an error and finishes right away instead of running the exit
        // animation.
        if (platformInfo == null && shareListener != null) {
            shareListener.onShareError(null, "platformInfo is null");
            finish();
            return;
        }

        ShareInfo shareInfo = platformInfo.getShareInfo();
        Bitmap bitmap = null;

        // Types with id below 4 use the bundled logo as the card thumbnail and need a launcher
        // image file on disk; others decode the generated share image.
        if (mShareResultInfo.getShareType().getId() < 4) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo);
            // Goes on if the launcher file already exists or AppIconUtils returns a non-null path;
            // otherwise it reports an error and stops.
            if (!new File(SDCardConfig.APP_LAUNCHER).exists() && AppIconUtils.getAppLauncherImagePath() == null) {
                shareListener.onShareError(platformInfo.getType(), "create app_launcher filed");
                return;
            }
        } else {
            // shareImagePath must have been set by the image generator's callback before this
            // line.
            File file = new File(shareImagePath);
            if (!file.exists()) {
                shareListener.onShareError(platformInfo.getType(), "create share imageOriginal filed");
            }
            bitmap = BitmapFactory.decodeFile(shareImagePath);
        }

        switch (platformInfo.getType()) {
        case CIRCLE: // 发布到音圈
            // The generated image is passed as an uncompressed common photo with an empty id, and
            // the same path is used as both original and compressed path.
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.setPhotoId("");
            photoInfo.setCompressPhotoPath(shareImagePath);
            photoInfo.setPhotoPath(shareImagePath);
            photoInfo.setPhotoType(PhotoInfo.PhotoType.common);
            photoInfo.setState(PhotoInfo.CompressState.uncompressed);

            // The third argument is 1 for detection results, 0 for DetectionResult and 2 for
            // practice results; the id and name come from the detection or practice data to match.
            if (mShareResultInfo.isDetection()) {
                CircleCreateFeedActivity.open(this, photoInfo, 1,
                        mShareResultInfo.getDetectionShareInfo().getSharePointID(),
                        mShareResultInfo.getDetectionShareInfo().getSharePointName());
            } else if (mShareResultInfo.getShareType() == ShareType.DetectionResult) {
                CircleCreateFeedActivity.open(this, photoInfo, 0,
                        mShareResultInfo.getDetectionShareInfo().getSharePointID(),
                        mShareResultInfo.getDetectionShareInfo().getSharePointName());
            } else { // 实训分享，分享到音圈
                CircleCreateFeedActivity.open(this, photoInfo, 2,
                        mShareResultInfo.getPracticeShareInfo().getTrainId(),
                        mShareResultInfo.getPracticeShareInfo().getPracticeName());
            }
            break;
        case WECHAT: // 微信
            // The final boolean is false here and true for Moments; detection results send a web
            // link with the logo bitmap, others send the image file.
            if (mShareResultInfo.isDetection()) {
                mWeChat.shareWebURL(shareInfo.getShareUrl(), shareInfo.getTitle(), shareInfo.getContent(), bitmap,
                        false);
            } else {
                mWeChat.shareImage(new File(shareImagePath), shareInfo.getTitle(), shareInfo.getContent(), false, false);
            }
            break;
        case WECHATFRIEND: // 朋友圈
            if (mShareResultInfo.isDetection()) {
                mWeChat.shareWebURL(shareInfo.getShareUrl(), shareInfo.getTitle(), shareInfo.getContent(), bitmap, true);
            } else {
                mWeChat.shareImage(new File(shareImagePath), shareInfo.getTitle(), shareInfo.getContent(), true, true);
            }
            break;
        case QQ: // 手机QQ
            if (mShareResultInfo.isDetection()) {
                // The launcher image path is the thumbnail for the QQ link; non-detection results
                // send only the local image with the title.
                mQQUtils.shareText(shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getShareUrl(), SDCardConfig.APP_LAUNCHER, "");
            } else {
                mQQUtils.shareImageLoc(shareInfo.getTitle(), shareImagePath);
            }
            break;
        case QZONE: // QQ空间
            ArrayList<String> list = new ArrayList<String> ();
            // Qzone takes a list of image paths; here it always holds exactly one, the launcher
            // image for detection results or the share image otherwise.
            list.add(mShareResultInfo.isDetection() ? SDCardConfig.APP_LAUNCHER : shareImagePath);
            if (mShareResultInfo.isDetection()) {
                mQQUtils.shareQzone(shareInfo.getTitle(), shareInfo.getShareUrl(), shareInfo.getShareUrl(), list);
            } else {  // 发送图片到QQ空间
                mQQUtils.shareQzoneImage(shareInfo.getShareUrl(), list);
            }
            break;
        case SINA: // 新浪微博
            // A new helper is made for every Sina share and kept in mSina so finish() releases it.
            mSina = new SinaWeiboUtils(this);
            // The local image is the launcher image for detection results and the generated image
            // otherwise.
            shareInfo.setLocalImagePath(mShareResultInfo.isDetection() ? SDCardConfig.APP_LAUNCHER : shareImagePath);
            mSina.shareText(shareInfo);
            mSina.setShareListener(shareListener);
            break;
        case LINK: // 复制链接至剪切板中
            // 利用剪贴板保存内容
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 存入数据至剪贴板
            cm.setText(shareInfo.getShareUrl());

            // Copy Link does not go through shareListener, so no success toast or image delete
            // happens; dismissing the dialog is what closes the sheet.
            JiaoChangDialog.Builder jBuilder = new JiaoChangDialog.Builder(this);
            // 已复制链接
            jBuilder.dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON).contentName("已复制链接")
                    .onDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            startExitAnimation();
                        }
                    })
                    .cancelableOnTouchOutside(true).build().show();
            break;
        default:
            break;
        }
    }

    /**
     * @brief 開始關閉Activity
     */
    private void closeActivity() {
        // A cheap first check; the synchronized block checks again so finish() runs at most once
        // even when several close paths arrive together.
        if (isFinishing() || mIsFinish) {
            return;
        }

        synchronized (this) {
            if (mIsFinish) {
                return;
            }

            mIsFinish = true;
            finish();
        }
    }

    /**
     * @brief 初始化控件
     */
    private void initWidget() {
        mEmptyView = findViewById(R.id.v_space_course);
        mSharePanel = (RelativeLayout) findViewById(R.id.rl_share);
        mGridView = (NoScrollGridView) findViewById(R.id.ngv_gridview);

        mEmptyView.setOnClickListener(mClickListener);
        findViewById(R.id.sbShapeButton).setOnClickListener(mClickListener);
    }

    /**
     * @brief 分享成功
     */
    private void shareSuccess() {
        // Only the completion callback shows this toast.
        new PromptToast(this).show(PromptToast.ToastType.HINT, "分享成功");
    }

    /**
     * @brief 分享失败
     */
    @SuppressWarnings("unused")
    private void shareFailed() {
        new PromptToast(this).show(PromptToast.ToastType.WARNING, "分享失败");
    }

    /**
     * @brief 删除生成的分享到第三方平台的分享图片
     */
    private void deleteShareImage() {
        // The Task is posted to a background thread with id 0; deleteOnExit() only marks the file
        // for deletion when the VM exits, so the image stays on disk while the process runs.
        new Task(0, new ITaskHandler() {
            @Override
            public void handler(Task task, int id, Object[] params) {
                // Nothing to delete when no image was made, as for detection results.
                if (shareImagePath == null) {
                    return;
                }
                new File(shareImagePath).deleteOnExit();
            }
        }).postToBackground();
    }

    @Override
    public void onNotify(Object sender, int id, Object... params) {
        // Posting to the circle with success, failure or cancel all close the sheet the same way;
        // these events are subscribed in initViews().
        switch (id) {
        case IEventConstant.EVENT_POST_TREND_SUCCESS:
            startExitAnimation();
            break;
        case IEventConstant.EVENT_POST_TREND_FAILED:
        case IEventConstant.EVENT_POST_TREND_CANCEL:
            startExitAnimation();
            break;
        default:
            break;
        }
    }
}
