/*
 * Runs a one-to-one class audio/video call screen on top of NetEaseManager, from waiting with a
 * ring tone through connection, video preview layout and a class timer, to hang-up, reporting the
 * talk time and moving to an end screen. The layout is built in initViews. If NetEaseManager is
 * not yet logged in, a login is started and the EVENT_NE_LOGIN_SUCCESS event later calls the
 * prepareCall hook, which is empty here and filled in by subclasses. Call events arrive on the
 * ineCall callback object and are turned into Task ids posted through taskHandler, which is
 * provided by a subclass. Shared flags such as isVideo, isTalk and isLargeInRemote decide which
 * views are shown and which account is bound to the large or small renderer. A 30 second panel
 * timer hides the overlay controls while a call is active, and tapping or receiving a group chat
 * message shows them again.
 */
package com.wu.main.controller.activities.talk.single;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravoza.haochang.application.base.OnBaseTouchListener;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.remind.RemindLampView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.app.utils.ToastUtils;
import com.wu.main.controller.activities.talk.group.student.GroupTalkChatActivity;
import com.wu.main.model.data.talk.single.NetEaseManager;
import com.wu.main.model.data.talk.single.SingleTalkData;
import com.wu.main.model.data.talk.single.controll.AVSwitchListener;
import com.wu.main.model.info.talk.group.GroupDetail;
import com.wu.main.presenter.im.ChatPresenter;
import com.wu.main.presenter.im.listener.IChatView;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.tools.haochang.timer.CountUpTimer;
import com.wu.main.tools.thirdparty.im.TalkManager;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.image.JiaoChangImageView;
import com.wu.main.widget.textview.NicknameTextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Listens for NetEase login and network events through EventObserver. The AVSwitchListener methods
 * it must provide are all left empty in this class.
 */
public class SingleTalkAVBaseActivity extends BaseActivity implements EventObserver, AVSwitchListener
{
    protected int identity = 0;
    protected String title;
    protected String param;
    protected GroupDetail groupDetail;
    protected String groupId;
    protected String sponsorAvatar;
    protected String sponsorName;
    protected int ordinal;
    /**
     * Besides the call mode, this flag decides whether the camera switch button is toggled and
     * whether the preview swap is allowed. The chat-type icon always shows the opposite mode,
     * because tapping it requests that mode.
     */
    protected boolean isVideo = true; //当前是否是视频通话状态
    /**
     * Set to true only in onUserJoined. Until then the panel timer, the panel toggle and the
     * large/small preview swap all do nothing.
     */
    protected boolean isTalk = false; //当前是否在通讯中
    /**
     * Read only in onUserJoined. When it is false, the joining account is put in the large view
     * even for an audio call.
     */
    protected boolean isServer = true; //当前id是否是主要发出方
    /**
     * permissionDeny sets these permission flags. The PERMISSION task is posted at once only if
     * isPermissionShowed is already true; otherwise it waits for callSuccess or callFailed, so the
     * prompt is never shown before the call result is known.
     */
    private boolean isPermission = false; //当前用户是否存在无权限状态
    private boolean isPermissionCamera = false; //是否是摄像头没有权限
    private boolean isPermissionShowed = false; //是否显示过权限错误的message
    // 界面元素
    private View mVRoot;
    private View mVTitle;
    private HeaderImageView mHivHead;
    private NicknameTextView mNtv;
    protected BaseTextView mBtvTitle;
    private ImageView mIvChatType;
    private BaseTextView mBtvTimeLeft;
    private View mVOption;
    protected View mVMore; //更多
    protected View mVClose; //取消
    protected View mVHungUp; //挂断通话
    private View mVMsg; //留言
    private RemindLampView mRlvRemind;
    protected View mVCamera; //镜头切换

    private ImageView mIvScreenOrientation; //横竖屏设置

    protected RelativeLayout mRlWaiting;

    protected JiaoChangImageView mJCIVcover; //封面图片

    protected LinearLayout mLlLarge;
    protected AVChatSurfaceViewRenderer localRender;
    protected LinearLayout mLlSmall;
    protected AVChatSurfaceViewRenderer remoteRender;
    protected AVChatSurfaceViewRenderer tempLargeRender;
    protected AVChatSurfaceViewRenderer tempSmallRender;

    /**
     * Makes the mobile-data warning appear at most once for the life of this activity, even though
     * both onResume and network-change events ask for it.
     */
    private boolean netChangeToNonWifiShow = false;

    //网易通信
    protected ITaskHandler taskHandler;
    /**
     * Ids of the Tasks posted to taskHandler on the UI thread. The subclass that owns taskHandler
     * decides what each id does; PERMISSION also carries the message text as its argument.
     */
    protected final int PERMISSION    = 100;
    protected final int CONVERSATION_CONNECT = 101;
    protected final int REMOTE_USER_JOIN = 102;
    protected final int REMOTE_USER_LEAVE = 103;
    protected final int REMOTE_USER_CALL_START = 104;
    protected final int CALL_FAIL = 105;

    /**
     * Looping ring tone used while waiting. It is null whenever no ring is playing, which lets
     * stopWaiting be called any number of times.
     */
    private MediaPlayer player; //播放音频

    /**
     * Class timer. It is built in onCalling only when groupDetail is present, started by
     * onCallConnected, and cancelled and cleared by closeTalk.
     */
    private CountUpTimer downTimer;
    protected String chatId;
    /**
     * Makes closeTalk run its teardown once, even though both hang-up paths and the join-failure
     * path reach it through reportTalkTime.
     */
    private boolean isTalkClosed = false;
    /**
     * Becomes true when the class timer finishes. After that, the hang-up button ends the call
     * without the confirmation dialog.
     */
    private boolean isChatTimeUp = false;

    /**
     * Only created when TalkManager has no chat presenter of its own. finish stops it, and it
     * changes how showMessage counts unread messages.
     */
    private ChatPresenter presenter;

    @Override
    protected void initViews()
    {
        super.initViews();
        // Inflated without a parent, so the root layout's own layout params are not used. The
        // whole view tree is then set as the content.
        mVRoot = LayoutInflater.from(this).inflate(R.layout.layout_single_talk, null);
        setContentView(mVRoot);
        mHivHead = (HeaderImageView) findViewById(R.id.hiv_head);
        mNtv = (NicknameTextView) findViewById(R.id.ntv_nick);
        mBtvTitle = (BaseTextView) findViewById(R.id.btv_class_name);
        //多余空间
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        mJCIVcover = (JiaoChangImageView) findViewById(R.id.jciv_cover);

        mVMsg = findViewById(R.id.rl_chatting_msg);
        mVMsg.setOnClickListener(this);
        mRlvRemind = (RemindLampView) findViewById(R.id.rlv_chatting_remind);

        mIvScreenOrientation = (ImageView) findViewById(R.id.iv_chatting_orientation);
        mIvScreenOrientation.setOnClickListener(this);

        mIvChatType = (ImageView) findViewById(R.id.iv_chatting_type);
        mIvChatType.setOnClickListener(this);
        mIvChatType.setImageResource(R.mipmap.videocall_audio_black);

        mBtvTimeLeft = (BaseTextView) findViewById(R.id.btv_chatting_time);

        mVTitle = findViewById(R.id.rl_title);
        mVOption = findViewById(R.id.rl_option);
        mVMore = findViewById(R.id.iv_chatting_more);
        mVMore.setOnClickListener(this);
        mVClose = findViewById(R.id.iv_chatting_close);
        mVClose.setOnClickListener(this);
        mVHungUp = findViewById(R.id.iv_chatting_hung_up);
        mVHungUp.setOnClickListener(this);
        mVCamera = findViewById(R.id.iv_chatting_camera);
        mVCamera.setOnClickListener(this);

        // The screen starts with the option buttons collapsed, so only the "more" button is
        // visible.
        talkOptionHide();

        mRlWaiting = (RelativeLayout) findViewById(R.id.rl_waiting);

        //相关的交互部分
        mLlLarge = (LinearLayout) findViewById(R.id.large_size_preview);
        // A full-screen cover view takes both taps, which toggle the panel, and swipes, where a
        // left fling opens the group chat.
        View mCover = findViewById(R.id.v_cover);
        mCover.setOnTouchListener(touchListener);
        mCover.setOnClickListener(this);
        mLlLarge.setVisibility(View.GONE);
        mLlSmall = (LinearLayout) findViewById(R.id.small_size_preview);
        mLlSmall.setOnClickListener(this);
        mLlSmall.setVisibility(View.GONE);

        // Login state decides the start. If already logged in, the call is prepared and the
        // waiting UI is shown at once. Otherwise a modal loading dialog blocks the screen until
        // onNotify receives the login success or failure event and closes it.
        if (NetEaseManager.isLogin())
        {
            prepareCall();
            onWaitingCall();
        }
        else
        {
            new JiaoChangDialog.Builder(this)
                    .dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
                    .cancelableOnTouchOutside(false)
                    .build().show();

            NetEaseManager.login();
        }
    }

    @Override
    protected void receiveParam()
    {
        // After the base class reads its parameters, this registers for login success, login
        // failure and network change events. They are removed again in finish.
        super.receiveParam();

        // 登录成功、登录失败、网络变化
        EventProxy.addEventListener(this, IEventConstant.EVENT_NE_LOGIN_SUCCESS, IEventConstant.EVENT_NE_LOGIN_FAIL, IEventConstant.EVENT_NET_CHANGE);

    }

    @Override
    protected void initData()
    {
        super.initData();
        //布置相关的附加信息
        NetEaseManager._ins().registerTimeoutObserver(true);
        mHivHead.setImage(AppConfig.getImageUrl(sponsorAvatar));
        mNtv.setText(sponsorName);
        mNtv.setIdentity(identity);
        // Hands the ineCall callback to NetEaseManager, so every call event from here on reaches
        // this activity. finish clears the reference.
        NetEaseManager._ins().setNeCall(ineCall);
    }

    /**************************************************网易云信登陆相关***************************************************/

    @Override
    public void onNotify(Object sender, int eventId, Object... args)
    {
        // On login success, the loading dialog is closed and prepareCall runs, but onWaitingCall
        // does not. On login failure, a single-button dialog is shown whose cancel path finishes
        // the activity. A network change only shows the mobile-data warning.
        switch (eventId)
        {
            //登陆成功
            case IEventConstant.EVENT_NE_LOGIN_SUCCESS:
                JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
                prepareCall();
                break;
            //登陆失败
            case IEventConstant.EVENT_NE_LOGIN_FAIL:
                JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
                showPermissionError("网易账户登录失败");
                break;
            //网络状态发生了变化
            case IEventConstant.EVENT_NET_CHANGE:
                showNetWarning();
                break;
            default:

                break;
        }
    }

    private void showNetWarning()
    {
        // The warning is shown only when the connection is mobile data and has not been shown
        // before. Once shown, later calls do nothing, even after switching back to WiFi and out
        // again.
        if (!netChangeToNonWifiShow && NetworkUtils.isMobileNet())
        {
            netChangeToNonWifiShow = true;
            new JiaoChangDialog.Builder(this)
                    .dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON)
                    .contentName("您正处于非WiFi环境，请注意流量消耗")
                    .cancelableOnTouchOutside(true)
                    .exclusiveMode()
                    .build().show();
        }
    }

    /**************************************************准备通信*********************************************/

    //网易云信开始加载初始化
    protected void prepareCall()
    {

    }

    /**************************************************各个生命周期*********************************************/

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Used when this activity is brought back to the front, for example returning from the
        // group chat. The panel is shown again and the reminder lamp is refreshed from
        // TalkManager's unread count.
        super.onNewIntent(intent);
        //动画效果
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        //信息状态
        overPanelAppear();
        if (TalkManager.getUnreadNum() > 0)
        {
            mRlvRemind.setVisibility(View.VISIBLE);
        }
        else
        {
            mRlvRemind.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The panel timer restarts only when a call is active, because startPanelTimer checks
        // isTalk.
        startPanelTimer();
        showNetWarning();
    }

    @Override
    public void finish()
    {
        // Teardown for the activity: the callback is cleared, the chatting flag is reset, the
        // timeout observer is unregistered, the renderers are detached, the manager is destroyed,
        // and the chat view, presenter and event listener are released.
        super.finish();
        Logger.d("SingleTalkAVBaseActivity.finish  开始执行");

        // Clearing the field drops this activity's reference to the callback object handed to
        // NetEaseManager in initData.
        ineCall = null;
        NetEaseManager.setAVChatting(false);
        NetEaseManager._ins().registerTimeoutObserver(false);


        // Renderers are removed from both preview containers before NetEaseManager is destroyed.
        mLlLarge.removeAllViews();
        mLlSmall.removeAllViews();
        NetEaseManager._ins().destroy();

        TalkManager.removeChatView(chatView);
        if (presenter != null)
        {
            presenter.stop();
        }

        EventProxy.removeEventListener(this);
        Logger.d("SingleTalkAVBaseActivity.finish    关闭页面");
    }

    /**
     * Left empty so the back key cannot leave the call. The only ways out are the hang-up button,
     * the failure paths and the permission dialog.
     */
    @Override
    public void onBackPressed()
    {

    }

    /**
     * Cancels the class timer, stops the ring and the panel timer, and destroys the manager. The
     * isTalkClosed guard means a second call does nothing, so the hang-up, timeout and
     * join-failure paths can all reach it without destroying twice.
     */
    private void closeTalk()
    {
        Logger.d("SingleTalkAVBaseActivity.closeTalk   是否已经关闭 " + isTalkClosed);
        if (!isTalkClosed)
        {
            isTalkClosed = true;
            if (downTimer != null)
            {
                downTimer.cancel();
                downTimer = null;
            }

            stopWaiting();
            stopPanelTimer();
            NetEaseManager._ins().destroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Marks the state as not saved right after saving, so dialogs and UI changes made
        // afterwards are not treated as happening after the state was saved.
        onStateNotSaved();
    }

    /**
     * 切换音频 or 视频
     */
    protected void switchAVType(boolean isVideo)
    {
        Logger.d("SingleTalkAVBaseActivity.switchAVType   isVideo " + isVideo);
        this.isVideo = isVideo;
        // The icon shows the mode a tap would switch to. In video mode it shows the audio icon, in
        // audio mode the video icon.
        mIvChatType.setImageResource(isVideo ? R.mipmap.videocall_audio_black : R.mipmap.videocall_video_black);
    }

    /**************************************************点击事件***********************************************/

    @Override
    public void onClick(View view)
    {
        // Every click first stops the panel auto-hide timer and then restarts it. The exception is
        // opening the group chat, which leaves the timer stopped while this screen is in the
        // background.
        super.onClick(view);

        stopPanelTimer();

        boolean needStartTimer = true;
        switch (view.getId())
        {
            case R.id.v_cover:
                overPanelSwitch();
                break;
            //Video的界面 小屏幕预览视图
            case R.id.small_size_preview:
                //只有视频通话中才能互换大小屏幕
                if (isVideo && isTalk)
                {
                    String largeAccount;
                    String smallAccount;
                    //交换大小屏幕显示的账号
                    if (isLargeInRemote && isLargeSelf)
                    {
                        // Swap rule for the two previews. After the speaker is bound large and a
                        // remote account small, both flags are true, so the tap puts the
                        // AVChatData account large and the speaker small. Any other flag state
                        // does the reverse. Both renderers are detached and cleared first, then
                        // rebuilt for their new accounts.
                        largeAccount = NetEaseManager._ins().getAvChatData().getAccount();
                        smallAccount = NetEaseManager.getSpeakerId();
                    }
                    else
                    {
                        smallAccount = NetEaseManager._ins().getAvChatData().getAccount();
                        largeAccount = NetEaseManager.getSpeakerId();
                    }

                    // The reset must come before the init calls. The reset methods null the
                    // renderer fields, so the init methods create fresh renderers rather than
                    // reusing ones still attached to the other container.
                    resetLargeView(largeAccount);
                    resetSmallView(smallAccount);

                    initLargeSurfaceView(largeAccount);
                    initSmallSurfaceView(smallAccount);
                }
                break;
            case R.id.rl_chatting_msg:
                // The group chat covers this screen, so the panel timer is not restarted.
                needStartTimer = false;
                toGroupChatActivity();
                break;
            //屏幕横竖屏切换
            case R.id.iv_chatting_orientation:
                onChangeScreenOrientation();
                // The orientation is read after onChangeScreenOrientation. If the configuration
                // still reports portrait, the horizontal-tilt icon is used; otherwise the vertical
                // one.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    mIvScreenOrientation.setImageResource(R.mipmap.videocall_tilt_horizontal);
                }
                else
                {
                    mIvScreenOrientation.setImageResource(R.mipmap.videocall_tilt_vertical);
                }
                break;
            case R.id.iv_chatting_more:
                talkOptionShow();
                break;
            case R.id.iv_chatting_close:
                talkOptionHide();
                break;
            case R.id.iv_chatting_hung_up:
                Logger.d("SingleTalkAVBaseActivity.onClick    点击挂断通讯");
                // Before the class time is up, hanging up asks for confirmation, and only the
                // positive button ends the call. Once the class timer has finished, the call ends
                // directly.
                if (!isChatTimeUp)
                {
                    new WarningDialog.Builder(this).setButtonEnum(WarningDialog.warningButtonEnum.both).setContent("还未到达下课时间\n确定退出？")
                            .setNegativeText("取消").setPositiveText("确定").setListener(new WarningDialog.IOnWarningDialogListener()
                            {
                                @Override
                                public void onPositiveClick()
                                {
                                    hangUp();
                                }

                                @Override
                                public void onNegativeClick()
                                {

                                }

                                @Override
                                public void onOnlyCancelClick()
                                {

                                }
                            }).build().show();
                }
                else
                {
                    hangUp();
                }

                break;
            case R.id.iv_chatting_camera:
                NetEaseManager._ins().switchCamera();
                break;
            case R.id.iv_chatting_type:
                // Passes the current mode to NetEaseManager. The outcome comes back through
                // ineCall.switchAVType, which updates the icon or shows an error.
                NetEaseManager._ins().switchAVType(isVideo);
                break;
            default:
                break;
        }

        if (needStartTimer)
        {
            startPanelTimer();
        }
    }

    /**************************************************展示信息***********************************************/

    protected void showPermissionError(String contentName)
    {
        // Shows a single-button dialog that cannot be dismissed by touching outside. The positive
        // button does nothing; only the cancel callback finishes the activity.
        new WarningDialog.Builder(this).setButtonEnum(WarningDialog.warningButtonEnum.single)
                .setContent(contentName)
                .isDismissOnTouchOutside(false)
                .setPositiveText("确定")
                .setListener(new WarningDialog.IOnWarningDialogListener()
                {
                    @Override
                    public void onPositiveClick()
                    {

                    }

                    @Override
                    public void onNegativeClick()
                    {

                    }

                    @Override
                    public void onOnlyCancelClick()
                    {
                        finish();
                    }
                }).build().show();
    }

    /**************************************************音麦接口回调*********************************************/

    private NetEaseManager.INECall ineCall = new NetEaseManager.INECall()
    {
        // Time of the last network-quality toast, in the milliseconds used by
        // TimeUtils.getCurrentTimeMilli. It starts at 0, so the first poor-quality report always
        // shows a toast.
        private long toastTime;

        @Override
        public void callSuccess(AVChatData data)
        {
            Logger.d("SingleTalkAVBaseActivity.callSuccess    " + (data == null ? "null data " : data.getExtra()));
            // From now on, a permission denial reported later posts its message at once instead of
            // waiting.
            isPermissionShowed = true;
            if (isPermission)
            {
                // If a permission was already denied, the call is not started and only the
                // permission message is posted. The message names the camera or the microphone
                // depending on which was denied.
                new Task(PERMISSION, taskHandler, "呜呜练声 还没有权限访问您的" + (isPermissionCamera ? "摄像头" : "麦克风") + "，请先进行授权").postToUI();
            }
            else
            {
                // When call setup succeeds, the local speaker is bound to the large view before
                // the chat info is requested and the connect Task is posted.
                initLargeSurfaceView(NetEaseManager.getSpeakerId());
                startCall(data);
                new Task(CONVERSATION_CONNECT, taskHandler).postToUI();
            }
        }

        @Override
        public void callFailed(int errorCode, Throwable exception)
        {
            // Same permission check as in callSuccess. Without a denied permission, a failure
            // posts CALL_FAIL and stops the ring tone.
            if (isPermission)
            {
                new Task(PERMISSION, taskHandler, "呜呜练声 还没有权限访问您的" + (isPermissionCamera ? "摄像头" : "麦克风") + "，请先进行授权").postToUI();
            }
            else
            {
                Logger.d("SingleTalkAVBaseActivity.callFailed     " + "errorCode = [" + errorCode + "], exception = [" + exception + "]");
                new Task(CALL_FAIL, taskHandler).postToUI();
                stopWaiting();
            }
        }

        @Override
        public void called(AVChatCalleeAckEvent ackInfo)
        {
            // A busy or rejecting callee is handled the same as the remote user leaving. Agreement
            // needs no action here, because onUserJoined drives the connected state.
            Logger.d("SingleTalkAVBaseActivity.called     " + ackInfo.getExtra());
            //对方忙
            if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY)
            {
                new Task(REMOTE_USER_LEAVE, taskHandler).postToUI();
            }
            //对方拒绝
            else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT)
            {
                new Task(REMOTE_USER_LEAVE, taskHandler).postToUI();
            }
            //对方同意
            else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE)
            {
            }
        }

        @Override
        public void hungUp()
        {
            Logger.d("SingleTalkAVBaseActivity.hungUp");
            // A remote hang-up is routed to the same REMOTE_USER_LEAVE task as a rejection.
            new Task(REMOTE_USER_LEAVE, taskHandler).postToUI();
        }

        @Override
        public void switchCall(int command)
        {
            Logger.d("SingleTalkAVBaseActivity.switchCall     " + "command = [" + command + "]");
            // Commands 3 and 6 switch the mode to video, and 4 and 8 switch it to audio. Command 5
            // asks NetEaseManager to handle the incoming audio-to-video request, and when that is
            // agreed it re-enters this method as 6. Any other command is ignored.
            switch (command)
            {
                case 3:
                    isVideo = true;
                    SingleTalkAVBaseActivity.this.switchAVType(isVideo);
                    break;
                case 4:
                    isVideo = false;
                    SingleTalkAVBaseActivity.this.switchAVType(isVideo);
                    break;
                case 5:
                    NetEaseManager._ins().receiveAudioToVideo(new AVSwitchListener()
                    {
                        @Override
                        public void onVideoToAudio()
                        {

                        }

                        @Override
                        public void onAudioToVideo()
                        {

                        }

                        @Override
                        public void onReceiveAudioToVideoAgree()
                        {
                            // Reuses case 6, so an agreed request rebinds the previews and sets
                            // video mode.
                            switchCall(6);
                        }
                    });
                    break;
                case 6:
                    // Previews are rebound only if the call is active: the speaker goes small and
                    // the AVChatData account goes large. Before the call connects, only the mode
                    // and icon change.
                    if (isTalk)
                    {
                        initSmallSurfaceView(NetEaseManager.getSpeakerId());
                        initLargeSurfaceView(NetEaseManager._ins().getAvChatData().getAccount());
                    }
                    isVideo = true;
                    SingleTalkAVBaseActivity.this.switchAVType(isVideo);
                    break;
                case 8:
                    isVideo = false;
                    SingleTalkAVBaseActivity.this.switchAVType(isVideo);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onUserJoined(String account)
        {
            //加入通话
            Logger.d("SingleTalkAVBaseActivity.onUserJoined       " + "s = [" + account + "]");
            // For an audio call placed by the main sender, no large video view is bound. For a
            // video call, or when this side is not the main sender, the joining account fills the
            // large view.
            if (isVideo || !isServer)
            {
                initLargeSurfaceView(account);
            }
            // This is the only place that sets isTalk. It enables the panel timer, which is
            // started right after the ring stops.
            isTalk = true;
            new Task(REMOTE_USER_CALL_START, taskHandler).postToUI();
            stopWaiting();

            startPanelTimer();
        }

        @Override
        public void onUserLeave(String account, int i)
        {
            //离开通话
            Logger.d("SingleTalkAVBaseActivity.onUserLeave        " + "s = [" + account + "], i = [" + i + "]");
            new Task(REMOTE_USER_LEAVE, taskHandler).postToUI();
        }

        @Override
        public void onJoinConferenceSuccess()
        {
            Logger.d("SingleTalkAVBaseActivity.onJoinConferenceSuccess");
        }

        @Override
        public void onJoinConferenceFailed(int code)
        {
            Logger.d("SingleTalkAVBaseActivity.onJoinConferenceFailed       " + "code = [" + code + "]");
            // Hangs up, reports the talk time (0 if no connect time was recorded), and finishes
            // without the end dialog.
            NetEaseManager._ins().huangUp();
            reportTalkTime();
            finish();
        }

        @Override
        public void onCallEstablished()
        {
            // Once the call is established in video mode, the speaker's own picture goes into the
            // small view.
            if (isVideo)
            {
                initSmallSurfaceView(NetEaseManager.getSpeakerId());
            }
        }

        @Override
        public void permissionDeny(boolean isCamera)
        {
            isPermission = true;
            isPermissionCamera = isCamera;
            // If callSuccess has not run yet, the flags are only stored, and the message is posted
            // later by callSuccess or callFailed.
            if (isPermissionShowed)
            {
                new Task(PERMISSION, taskHandler, "呜呜练声 还没有权限访问您的" + (isPermissionCamera ? "摄像头" : "麦克风") + "，请先进行授权").postToUI();
            }
        }

        @Override
        public void timeout()
        {
            // The timeout ends the call with a message. The activity finishes when that dialog is
            // dismissed.
            hangUp("对方未答应，请稍后再试");
        }

        @Override
        public void switchCamera(boolean isFrontCamera)
        {
            Logger.d("SingleTalkAVBaseActivity.switchCamera   摄像头切换   " + isFrontCamera);
        }

        @Override
        public void switchAVType(boolean isSuccess, boolean isVideo, String errorMsg)
        {
            Logger.d("SingleTalkAVBaseActivity.switchAVType     " + "isSuccess = [" + isSuccess + "], isVideo = [" + isVideo + "], errorMsg = [" + errorMsg + "]");
            // On success, the outer switchAVType updates isVideo and the icon. On failure, an
            // error dialog is shown and the activity stays open.
            if (isSuccess)
            {
                SingleTalkAVBaseActivity.this.switchAVType(isVideo);
            }
            else
            {
                showErrorDialog(errorMsg);
            }
        }

        @Override
        public void callNetworkQuality(String uid, int netQuality)
        {
            //不时提醒
            StringBuilder content = new StringBuilder();
            // The uid is compared with the speaker id to tell whether the warning is about this
            // device's network or the other side's.
            if (uid.equals(NetEaseManager.getSpeakerId()))
            {
                content.append("当前网络");
            }
            else
            {
                content.append("对方网络");
            }

            // Only qualities 2, 3 and 4 get a toast. Every other value returns early without
            // touching toastTime.
            switch (netQuality)
            {
                case 2:
                    content.append("不佳");
                    break;
                case 3:
                    content.append("较差");
                    break;
                case 4:
                    content.append("非常差");
                    break;
                default:
                    return;
            }

            // Toasts are throttled to one every 15 seconds. For example, a bad report at 0 s shows
            // a toast, one at 10 s is dropped, and one at 16 s shows again and resets the 15
            // second window.
            if (TimeUtils.getCurrentTimeMilli() - toastTime >= 15 * 1000)
            {
                toastTime = TimeUtils.getCurrentTimeMilli();
                View contentLayout = getLayoutInflater().inflate(R.layout.layout_toast_single_talk_net, null);
                BaseTextView contentText = (BaseTextView) contentLayout.findViewById(R.id.btv_content);
                contentText.setText(content);

                // A custom toast layout is shown for 3000 ms.
                ToastUtils.make(SingleTalkAVBaseActivity.this, contentLayout, 3000).show();
            }
        }
    };

    /**
     * The activity's own AVSwitchListener methods are left empty. Switch results come through
     * ineCall, and the agree callback in switchCall uses its own listener.
     */
    @Override
    public void onVideoToAudio()
    {

    }

    @Override
    public void onAudioToVideo()
    {

    }

    @Override
    public void onReceiveAudioToVideoAgree()
    {

    }

    /**************************************************TIM接口回调*********************************************/

    private IChatView chatView = new IChatView()
    {
        @Override
        public void showMessage(TIMMessage message)
        {
            // Only a non-null single message updates the UI. The unread count comes from this
            // class's presenter when one was created, otherwise from TalkManager's global count.
            // The lamp is shown only for a count above 0.
            if (message != null)
            {
                //未读信息
                long unread = presenter == null ? TalkManager.getUnreadNum() : TalkManager.getUnreadNum(presenter);
                if (unread > 0)
                {
                    mRlvRemind.setVisibility(View.VISIBLE);
                }
                else
                {
                    mRlvRemind.setVisibility(View.GONE);
                }

                // A new message brings the panel back and restarts the 30 second hide timer, which
                // itself runs only during a call.
                overPanelAppear();
                startPanelTimer();
            }
        }

        // The other IChatView callbacks are not needed on the call screen and are left empty.
        @Override
        public void showMessage(List<TIMMessage> messages)
        {

        }

        @Override
        public void showRevokeMessage(TIMMessageLocator timMessageLocator)
        {

        }

        @Override
        public void clearAllMessage()
        {

        }

        @Override
        public void onSendMessageSuccess(TIMMessage message)
        {

        }

        @Override
        public void onSendMessageFail(int code, String desc, TIMMessage message)
        {

        }

        @Override
        public void sendImage()
        {

        }

        @Override
        public void sendPhoto()
        {

        }

        @Override
        public void sendText()
        {

        }

        @Override
        public void sendFile()
        {

        }

        @Override
        public void startSendVoice()
        {

        }

        @Override
        public void endSendVoice()
        {

        }

        @Override
        public void sendVideo(String fileName)
        {

        }

        @Override
        public void cancelSendVoice()
        {

        }

        @Override
        public void sending()
        {

        }

        @Override
        public void showDraft(TIMMessageDraft draft)
        {

        }

        @Override
        public void videoAction()
        {

        }

        @Override
        public void showToast(String msg)
        {

        }
    };

    /**************************************************挂断电话*********************************************/

    /**
     * 通信开始
     */
    protected void onCallConnected()
    {
        // Marks the app as being in an AV chat; finish clears this. The class timer starts only if
        // onCalling was able to build it from groupDetail.
        NetEaseManager.setAVChatting(true);
        if (downTimer != null)
        {
            downTimer.start();
        }
    }

    /**
     * 记录通话id并请求通话信息
     */
    protected void startCall(AVChatData data)
    {
        // The call id is kept for offChat later and used right away to request the chat info. data
        // must not be null here.
        chatId = String.valueOf(data.getChatId());

        new SingleTalkData(this, new SingleTalkData.ISingleTalkData()
        {
            @Override
            public void requestInfo(boolean isSuccess)
            {
                Logger.d("SingleTalkAVTeacherActivity.requestInfo    " + isSuccess);
            }
        }).requestChatInfo(groupId, ordinal, chatId);
    }

    /**
     * 挂断电话
     */
    protected void hangUp()
    {
        // Ends the call, reports the elapsed time, and shows the end dialog with whole seconds.
        // For example, 125,400 ms becomes 125.
        NetEaseManager._ins().huangUp();

        long talkTime = reportTalkTime();

        showOverDialog((int) (talkTime / 1000));
    }

    /**
     * 关闭通话并上报通话时长
     */
    protected long reportTalkTime()
    {
        // 记录时间进行上传
        long talkTime;
        // The connect time uses the SystemClock.elapsedRealtime base. A value of 0 or less means
        // the call never connected, so 0 is reported. For example, a connect time of 1,000,000 and
        // a current time of 1,090,500 give 90,500 ms, sent as 90 seconds.
        if (NetEaseManager._ins().getConnectTime() <= 0)
        {
            talkTime = 0;
        }
        else
        {
            talkTime = SystemClock.elapsedRealtime() - NetEaseManager._ins().getConnectTime();
        }

        // The call is torn down before reporting, so the class timer and ring stop even if the
        // report request fails.
        closeTalk();

        // offChat is always sent, even with 0 seconds.
        SingleTalkData.offChat(groupId, chatId, ordinal, talkTime / 1000);

        // The group talk list is refreshed only when at least one whole second was talked, so a
        // call of 800 ms sends offChat with 0 and no refresh event.
        if (talkTime / 1000 > 0)
        {
            EventProxy.notifyEvent(IEventConstant.EVENT_IM_GROUP_TALK_REFRESH, this.getClass().getSimpleName());
        }
        return talkTime;
    }

    /**************************************************各种状态*********************************************/

    private void talkOptionHide()
    {
        // Collapsed state: only the "more" button shows. The camera button is hidden only in video
        // mode, since in audio mode it is never shown.
        mVMore.setVisibility(View.VISIBLE);
        mVClose.setVisibility(View.GONE);
        if (isVideo)
        {
            mVCamera.setVisibility(View.GONE);
        }
        mIvChatType.setVisibility(View.GONE);
        mVHungUp.setVisibility(View.GONE);
    }

    private void talkOptionShow()
    {
        mVMore.setVisibility(View.GONE);
        mVClose.setVisibility(View.VISIBLE);

        if (isVideo)
        {
            mVCamera.setVisibility(View.VISIBLE);
        }
        // Teachers never see the audio/video switch button. Students see it whenever the options
        // are expanded.
        if (BaseUserInfo.getUserInfo().isTeacher())
        {
            mIvChatType.setVisibility(View.GONE);
        }
        else
        {
            mIvChatType.setVisibility(View.VISIBLE);
        }
        mVHungUp.setVisibility(View.VISIBLE);
    }

    /**
     * 显示等待界面
     */
    protected void onWaitingCall()
    {
        //转为等待状态
        mVMsg.setVisibility(View.GONE);
        mVOption.setVisibility(View.GONE);
        mRlWaiting.setVisibility(View.VISIBLE);

        // The tip text depends on whether the current user is a teacher.
        BaseTextView mVTip = (BaseTextView) findViewById(R.id.btv_tip);
        if (BaseUserInfo.getUserInfo().isTeacher())
        {
            mVTip.setText(R.string.class_teacher_waiting_tip);
        }
        else
        {
            mVTip.setText(R.string.class_student_waiting_tip);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVTip.getLayoutParams();
        // The tip's top margin is 15% of the display height. For example, 1920 px gives 288.
        layoutParams.topMargin = (int) (DeviceConfig.displayHeightPixels() * 0.15);

        mVTip.setVisibility(View.VISIBLE);
    }

    /**
     * 正在进行通信
     */
    protected void onCalling()
    {
        // Switches from the waiting layout to the call layout and hooks into the group chat, so
        // new messages can light the reminder lamp.
        mVMsg.setVisibility(View.VISIBLE);
        mVOption.setVisibility(View.VISIBLE);
        mIvChatType.setImageResource(isVideo ? R.mipmap.videocall_audio_black : R.mipmap.videocall_video_black);

        mRlWaiting.setVisibility(View.GONE);
        findViewById(R.id.btv_tip).setVisibility(View.GONE);

        // If TalkManager already owns a presenter, this screen only adds its view to it. Otherwise
        // it creates and starts its own presenter for the group conversation, and finish stops
        // that presenter.
        if (TalkManager.getChatPresenter() != null)
        {
            TalkManager.addChatView(chatView);
        }
        else
        {
            presenter = new ChatPresenter(chatView, groupId, TIMConversationType.Group);
            presenter.start();
        }

        mRlvRemind.setVisibility(TalkManager.getUnreadNum() > 0 ? View.VISIBLE : View.GONE);

        // 时间设置
        if (groupDetail != null)
        {
            // ordinal is 1-based: ordinal 1 selects the first entry of the class list.
            final GroupDetail.ClassListBean classListBean = groupDetail.getClassList().get(ordinal - 1);

            // Remaining class time in seconds: the class hour time times 60, minus the time
            // already counted. For example, 45 minutes and 600 counted gives 2700 - 600 = 2100 s.
            long classLeftTime = groupDetail.getClassHourTime() * 60 - classListBean.getClassTimeCnt();
            final long originalLeftTime = classLeftTime;
            downTimer = new CountUpTimer(1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    if (BaseUserInfo.getUserInfo().isTeacher())
                    {
                        // The teacher label shows originalLeftTime minus the tick value in whole
                        // seconds, and the student label shows the tick value itself. For example,
                        // with 2100 s left and a tick of 60,000 ms, the teacher sees 2040 and the
                        // student sees 60.
                        mBtvTimeLeft.setText(String.format(Locale.getDefault(), getString(R.string.class_teacher_chatting_time_left_teacher), TimeUtils.time2Second((int) ((originalLeftTime * 1000 - millisUntilFinished) / 1000))));
                    }
                    else
                    {
                        mBtvTimeLeft.setText(String.format(Locale.getDefault(), getString(R.string.class_teacher_chatting_time_left_student), TimeUtils.time2Second((int) (millisUntilFinished / 1000))));
                    }
                }

                @Override
                public void onFinish(boolean hasCount)
                {
                    if (BaseUserInfo.getUserInfo().isTeacher())
                    {
                        mBtvTimeLeft.setText(String.format(Locale.getDefault(), getString(R.string.class_teacher_chatting_time_left_teacher), TimeUtils.time2Second(0)));
                    }
                    else
                    {
                        mBtvTimeLeft.setText(String.format(Locale.getDefault(), getString(R.string.class_teacher_chatting_time_left_student), TimeUtils.time2Second((int) originalLeftTime)));
                    }
                    // After this, the hang-up button skips its confirmation dialog.
                    isChatTimeUp = true;
                }
            };
            // A negative remainder is clamped to 0 before converting to milliseconds, so a class
            // that has already run over starts the timer at zero.
            downTimer.setMillisInFuture((classLeftTime < 0 ? 0 : classLeftTime) * 1000);
            // Only for students does the timer keep counting after it finishes. For teachers it
            // stops at the class end.
            downTimer.setContinueAfterFinish(!BaseUserInfo.getUserInfo().isTeacher());
        }

        //通信开始
        onCallConnected();
    }

    /**************************************************面板显示与隐藏*********************************************/

    private OnBaseTouchListener touchListener = new OnBaseTouchListener()
    {
        @Override
        public void onFlippingResult(boolean isUp, boolean isDown, boolean isLeft, boolean isRight)
        {
            super.onFlippingResult(isUp, isDown, isLeft, isRight);
            // Only a left fling acts: it opens the group chat with the slide animations reversed.
            if (isLeft)
            {
                toGroupChatActivity();
                overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
            }
        }
    };

    /**
     * 切换面板的显示与消失
     */
    private void overPanelSwitch()
    {
        Logger.d("SingleTalkAVBaseActivity.overPanelSwitch  " + isTalk + "  " + (mVTitle.getVisibility() == View.VISIBLE));
        // The panel can be toggled only during an active call. While waiting, taps on the cover do
        // nothing.
        if (isTalk)
        {
            if (mVTitle.getVisibility() == View.VISIBLE)
            {
                overPanelDisappear();
            }
            else
            {
                overPanelAppear();
            }
        }
    }

    /**
     * 面板出现
     */
    private void overPanelAppear()
    {
        mVTitle.setVisibility(View.VISIBLE);
        mVMsg.setVisibility(View.VISIBLE);
        mVOption.setVisibility(View.VISIBLE);

        // Gesture direction prediction is turned on while the panel is visible and off while it is
        // hidden.
        touchListener.setPredictDirection(true);
    }

    /**
     * 面板消失
     */
    private void overPanelDisappear()
    {
        mVTitle.setVisibility(View.GONE);
        mVMsg.setVisibility(View.GONE);
        mVOption.setVisibility(View.GONE);

        touchListener.setPredictDirection(false);
    }

    /**
     * Auto-hide timer for the panel. It is created lazily in startPanelTimer and set back to null
     * by stopPanelTimer.
     */
    private CountDownTimer panelTimer;

    /**
     * 开始倒计时，使面板消失
     */
    private void startPanelTimer()
    {
        // Outside a call this does nothing. Otherwise the timer is created on first use and then
        // cancelled and restarted, so each call pushes the 30 second hide deadline back to a full
        // 30 seconds.
        if (isTalk)
        {
            if (panelTimer == null)
            {
                panelTimer = new CountDownTimer(30000, 1000)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {

                    }

                    @Override
                    public void onFinish()
                    {
                        overPanelDisappear();
                    }
                };
            }
            panelTimer.cancel();
            panelTimer.start();
        }
    }

    /**
     * 停止倒计时
     */
    private void stopPanelTimer()
    {
        // Nulling the field makes the next startPanelTimer build a new timer.
        if (panelTimer != null)
        {
            panelTimer.cancel();
            panelTimer = null;
        }
    }

    /**************************************************通话等待与结束提示*********************************************/

    /**
     * 开始通话等待
     */
    protected void startWaiting()
    {
        try
        {
            // Builds a looping player for the ring asset. Failure to open the asset or to prepare
            // it is only logged, and the waiting screen continues without sound.
            player = new MediaPlayer();
            player.setLooping(true);

            AssetFileDescriptor ringDescriptor = getResources().getAssets().openFd("call_ring.m4a");
            player.setDataSource(ringDescriptor.getFileDescriptor(), ringDescriptor.getStartOffset(), ringDescriptor.getLength());

            // prepare() runs synchronously, and this listener then starts playback. The null check
            // covers the player having been released by stopWaiting in the meantime.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    if (player != null)
                    {
                        player.start();
                    }
                }
            });

            try
            {
                player.prepare();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 关闭通话等待
     */
    protected void stopWaiting()
    {
        // Stops and releases the player, then clears it, so repeated calls do nothing.
        if (player != null)
        {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * 显示对话弹出框
     */
    private void showOverDialog(final int chatTime)
    {
        // Any open dialog is closed first, then a non-cancelable "call over" dialog is shown. Its
        // dismissal opens the end screen.
        Logger.d("SingleTalkAVBaseActivity.showOverDialog    通话结束");
        //制作Dialog表明结束通话
        JiaoChangDialog.closeDialog();
        new JiaoChangDialog.Builder(this)
                .dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON)
                .contentName("通话结束")
                .cancelableOnTouchOutside(false)
                .onDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // The end screen receives the title, the group detail and the talk length
                        // in whole seconds. The teacher or student end activity is chosen by the
                        // current user's role.
                        Intent intent = new Intent();
                        intent.putExtra("title", title);
                        intent.putExtra("groupDetail", groupDetail);
                        intent.putExtra("chatTime", chatTime);

                        if (BaseUserInfo.getUserInfo().isTeacher())
                        {
                            intent.setClass(SingleTalkAVBaseActivity.this, SingleTalkTeacherEndActivity.class);
                        }
                        else
                        {
                            intent.setClass(SingleTalkAVBaseActivity.this, SingleTalkStudentEndActivity.class);
                        }
                        startActivity(intent);
                        // This activity finishes only after the end screen is started, when the
                        // dialog is dismissed.
                        finish();
                    }
                })
                .build().show();
    }

    /**
     * 显示错误提示
     */
    private void showErrorDialog(String autoMissContent)
    {
        // Shows a non-cancelable message whose dismissal does nothing, so the call screen stays
        // open after a failed mode switch.
        new JiaoChangDialog.Builder(this)
                .dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON)
                .contentName(autoMissContent)
                .cancelableOnTouchOutside(false)
                .onDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                    }
                })
                .build().show();
    }

    /**
     * Hangs up and reports the time like hangUp(), but without the end screen. With a message, the
     * activity finishes when the message dialog is dismissed.
     */
    protected void hangUp(String autoMissContent)
    {
        NetEaseManager._ins().huangUp();

        reportTalkTime();

        // A null or empty message skips the dialog and finishes the activity immediately.
        if (!TextUtils.isEmpty(autoMissContent))
        {
            //制作Dialog表明结束通话
            JiaoChangDialog.closeDialog();
            new JiaoChangDialog.Builder(this)
                    .dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON)
                    .contentName(autoMissContent)
                    .cancelableOnTouchOutside(false)
                    .onDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            finish();
                        }
                    })
                    .build().show();
        }
        else
        {
            finish();
        }
    }

    /**************************************************跳转*********************************************/

    private void toGroupChatActivity()
    {
        // REORDER_TO_FRONT brings an already running group chat activity forward instead of
        // stacking a new one.
        startActivity(new Intent(this, GroupTalkChatActivity.class).putExtra("groupId", groupId).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**************************************************视频预览*********************************************/

    protected void resetLargeView(String account)
    {
        // Remote previews are reset only for remote accounts. The speaker's own preview is left
        // alone.
        if (!NetEaseManager.getSpeakerId().equals(account))
        {
            NetEaseManager._ins().resetRemotePreview(account);
        }

        // localRender must already exist here. It is detached and cleared, so the next
        // initLargeSurfaceView creates a fresh renderer.
        if (localRender.getParent() != null)
        {
            ((ViewGroup) localRender.getParent()).removeView(localRender);
        }
        // Nulling the field forces initLargeSurfaceView to create a fresh renderer.
        localRender = null;
    }

    protected void resetSmallView(String account)
    {
        if (!NetEaseManager.getSpeakerId().equals(account))
        {
            NetEaseManager._ins().resetRemotePreview(account);
        }
        // Unlike the large view, remoteRender may still be null here, for example in audio mode,
        // so it is checked before detaching.
        if (remoteRender != null && remoteRender.getParent() != null)
        {
            ((ViewGroup) remoteRender.getParent()).removeView(remoteRender);
        }
        remoteRender = null;
    }

    public void initLargeSurfaceView(final String account)
    {
        Logger.d("SingleTalkAVBaseActivity.initLargeSurfaceView     " + NetEaseManager.getSpeakerId() + ", 显示account = " + account);
        // The large container always uses the localRender field, whichever account it shows.
        if (localRender == null)
        {
            localRender = new AVChatSurfaceViewRenderer(SingleTalkAVBaseActivity.this);
        }

        // For the speaker, the local preview is bound with isTalk, and the flags record that the
        // large view shows self. For any other account, the remote preview is bound, passing the
        // isLargeInRemote value from before this call, and the flags then record a remote large
        // view.
        if (NetEaseManager.getSpeakerId().equals(account))
        {
            NetEaseManager._ins().setLocalPreview(localRender, isTalk);
            isLargeInRemote = false;
            isLargeSelf = true;
        }
        else
        {
            NetEaseManager._ins().setRemotePreview(account, localRender, isLargeInRemote);
            isLargeInRemote = true;
            isLargeSelf = false;
        }

        // The renderer is detached from any previous parent before being added, because a view can
        // have only one parent.
        if (localRender.getParent() != null)
        {
            ((ViewGroup) localRender.getParent()).removeView(localRender);
        }

        mLlLarge.addView(localRender);
        mLlLarge.setVisibility(View.VISIBLE);
        mJCIVcover.setVisibility(View.GONE);
        // The large surface is kept out of the media overlay layer, so the small preview can draw
        // above it.
        localRender.setZOrderMediaOverlay(false);
    }

    /**
     * Set true whenever either initializer binds a remote account, and false whenever either binds
     * the speaker. Together with isLargeSelf, it drives the swap in onClick and is passed to
     * setRemotePreview.
     */
    private boolean isLargeInRemote = false;
    private boolean isLargeSelf;

    public void initSmallSurfaceView(final String account)
    {
        Logger.d("SingleTalkAVBaseActivity.initSmallSurfaceView    当前用户id = " + NetEaseManager.getSpeakerId() + ", 显示account = " + account);
        if (remoteRender == null)
        {
            remoteRender = new AVChatSurfaceViewRenderer(SingleTalkAVBaseActivity.this);
        }

        if (NetEaseManager.getSpeakerId().equals(account))
        {
            // The speaker in the small view gets a local preview with false as the second
            // argument, unlike the large view, which passes isTalk.
            NetEaseManager._ins().setLocalPreview(remoteRender, false);
            isLargeInRemote = false;
        }
        else
        {
            NetEaseManager._ins().setRemotePreview(account, remoteRender, isLargeInRemote);
            isLargeInRemote = true;
        }

        if (remoteRender.getParent() != null)
        {
            ((ViewGroup) remoteRender.getParent()).removeView(remoteRender);
        }

        mLlSmall.addView(remoteRender);
        // The media overlay z-order and bringToFront keep the small preview drawn above the large
        // surface view.
        remoteRender.setZOrderMediaOverlay(true);
        remoteRender.setVisibility(View.VISIBLE);
        mJCIVcover.setVisibility(View.GONE);
        mLlSmall.setVisibility(View.VISIBLE);
        mLlSmall.bringToFront();
    }
}
