/*
 * Wraps the NIM SDK's login and one-to-one audio/video calls behind static state and a lazily
 * created singleton. init configures the SDK once per process and reuses stored credentials, while
 * login fetches fresh credentials from the app server and then signs in through loginNE. register
 * attaches the SDK observers. These record the current call in avChatData and callingState and
 * forward events to the single INECall callback installed by setNeCall. Outgoing calls start in
 * outGoingCalling and incoming ones arrive in incomingCallObserver, to be answered by
 * receiveInComingCall. huangUp, destroy and release then tear down the engine, the per-call state
 * and the observers.
 */
package com.wu.main.model.data.talk.single;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.app.utils.GlobalMenuUtils;
import com.wu.main.controller.activities.talk.single.SingleTalkStudentBeforeActivity;
import com.wu.main.controller.receiver.PushReceiver;
import com.wu.main.model.data.talk.single.controll.AVSwitchListener;
import com.wu.main.model.data.talk.single.param.AVChatConfigs;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.haochang.log.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class NetEaseManager {

    /**
     * App key sent with every LoginInfo built here, both for the startup auto-login in init and
     * for the explicit sign-in in loginNE.
     */
    private static final String NIM_APP_KEY = "YOUR_NIM_APP_KEY";

    /**
     * Sole instance, created on first use by _ins(); the instance-level observers and render
     * accounts live on it.
     */
    private static NetEaseManager _ins;

    /**
     * Login credentials. init loads them from local storage in the main process, login overwrites
     * them from the server response, and logout nulls them.
     */
    private static String nimToken;
    private static String speakerId;
    /**
     * Data of the current call. It is set when an incoming call passes the idle checks or when
     * call2 succeeds. The hang-up observer matches chat ids against it, and null makes
     * receiveInComingCall and switchAVType report failure.
     */
    private static AVChatData avChatData;
    /**
     * Camera facing flag. Device event 1110 flips it, and destroy and logout put it back to true.
     */
    private static boolean isFrontCamera = true;
    /**
     * elapsedRealtime taken when the remote user joins the channel; 0 after destroy or logout, so
     * callers can tell a call that never connected.
     */
    private static long connectTime;
    /**
     * Guards the one-time channel profile and parameter setup in initVideo; release clears it so
     * the next call applies them again.
     */
    private static boolean initEngine = false;
    /**
     * Only one listener is kept, and setNeCall replaces it; destroy and logout null it, which is
     * why every forward below checks for null first.
     */
    private static INECall ineCall;       // 对外的回调
    /**
     * Kind of the current call, written by incomingCallObserver, outGoingCalling and control
     * commands 6 and 8; closeRtc decides from it whether video must be stopped.
     */
    private static CallStateEnum callingState;
    /**
     * Read by showQuitToast to choose the normal-end text for codes 0 and 2; it is public so call
     * screens can set it.
     */
    public static AtomicBoolean isCallEstablish = new AtomicBoolean(false);
    /**
     * Blocks overlapping login flows: set before the credential request, cleared on the request
     * error and on every loginNE outcome.
     */
    private static boolean inLoginProcess;
    /**
     * Set from outside through setAVChatting; an incoming call is accepted only while it is false.
     */
    private static boolean isAVChatting;
    /**
     * Call direction passed to AVChatTimeoutObserver: false in outGoingCalling, true in
     * receiveInComingCall.
     */
    private static boolean mIsInComingCall;
    /**
     * Makes huangUp and closeRtc act once per call; an accepted incoming call and destroy reset it
     * to false.
     */
    private static boolean destroyRTC;

    /**
     * Events delivered to the call screen; every method is invoked from the observers or request
     * callbacks in this class, only while a listener is set.
     */
    public interface INECall {

        /**
         * 被呼叫方回应的处理
         * @param ackInfo
         */
        void called(AVChatCalleeAckEvent ackInfo);

        /**
         * errno is the SDK code, or -1 when call2 throws, or 0 when accepting throws or no
         * incoming call data exists.
         */
        void callFailed(int errno, Throwable throwable);

        /**
         * Forwarded unchanged from onNetworkQuality of the AV state observer.
         */
        void callNetworkQuality(String account, int quality);

        /**
         * Called after call2 succeeds, once avChatData and the render accounts have been set.
         */
        void callSuccess(AVChatData avChatData);

        /**
         * Fired both for a matching remote hang-up and for the local-phone auto hang-up.
         */
        void hungUp();

        void onCallEstablished();

        void onJoinConferenceFailed(int errno);

        void onJoinConferenceSuccess();

        void onUserJoined(String account);

        void onUserLeave(String account, int event);

        void permissionDeny(boolean audio);

        /**
         * audio is true when the switch targeted audio (command 3); msgBean is null on success and
         * a failure text otherwise.
         */
        void switchAVType(boolean success, boolean audio, String msgBean);    // 返回结果

        /**
         * Receives the raw control command of a chat that matches the SDK's current chat, before
         * callingState is updated.
         */
        void switchCall(int controlCommand);    // 返回结果

        /**
         * Called with false when device event 1110 flips isFrontCamera.
         */
        void switchCamera(boolean front);

        /**
         * Driven by timeoutObserver while registered through registerTimeoutObserver.
         */
        void timeout();   // 超时时，执行的操作

    }

    /**
     * The flag read by incomingCallObserver; while true every new incoming call is answered with
     * the busy control command.
     */
    public static void setAVChatting(boolean isAVChatting) {

        NetEaseManager.isAVChatting = isAVChatting;

    }

    public static boolean isAVChatting() {
        return isAVChatting;
    }

    /**
     * Must run before any NIMClient service is used. Status-bar notifications open
     * SingleTalkStudentBeforeActivity. If either stored credential is empty, info stays null and
     * the SDK starts without auto-login.
     */
    public static void init(Context context) {

        SDKOptions options = new SDKOptions();
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = SingleTalkStudentBeforeActivity.class;
        config.notificationSmallIconId = R.mipmap.logo;
        // 呼吸灯配置
        config.ledARGB = Color.GREEN;
        // LED blinks on for 1000 ms and off for 1500 ms.
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        options.statusBarNotificationConfig = config;
        // SDK logs and data go under the app's SD-card path.
        options.sdkStorageRootPath = SDCardConfig.NE_RUN_LOG;
        options.preloadAttach = true;
        // Thumbnails are half the screen width, e.g. 1080 px gives 540.
        options.thumbnailSize = DeviceConfig.displayWidthPixels() / 2;
        // Each lookup only logs the request and returns null.
        options.userInfoProvider = new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                Logger.d("NetEaseManager.getUserInfo      s = [" + account + "]");
                return null;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
                Logger.d("NetEaseManager.getDisplayNameForMessageNotifier     s = [" + account + "], s1 = [" + sessionId + "], sessionTypeEnum = [" + sessionType + "]");
                return null;
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String sessionId) {
                Logger.d("NetEaseManager.getAvatarForMessageNotifier  sessionTypeEnum = [" + sessionType + "], s = [" + sessionId + "]");
                return null;
            }
        };
        Logger.d("NetEaseManager.init   pid = " + android.os.Process.myPid());
        // Only the main process reads stored credentials; in other SDK processes the fields stay
        // unset, so info stays null there.
        if (NIMUtil.isMainProcess(context)) {
            Logger.d("NetEaseManager.init   isMainProcess  pid = " + android.os.Process.myPid());
            // An already set application context is kept; this only fills it when nothing set it
            // before.
            if (BaseApplication.appContext == null) {
                BaseApplication.appContext = context;
            }
            speakerId = AppUtils.getNetEaseAccount();
            nimToken = AppUtils.getNetEaseToken();
        }
        LoginInfo info = null;
        if ((!TextUtils.isEmpty(speakerId)) && (!TextUtils.isEmpty(nimToken))) {
            info = new LoginInfo(speakerId, nimToken, NIM_APP_KEY);
        }
        // Called with info possibly null, as decided above.
        NIMClient.init(context, info, options);
    }

    /**
     * Logs every online status change; no state here depends on it.
     */
    private static Observer loginStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {

            Logger.d("NetEaseManager.onEvent  登录状态    " + status.name());
            if (status.wontAutoLogin()) {    // 不会自动重新登录

            }
        }
    };

    /**
     * Logs the begin and completion of the post-login data sync.
     */
    private static Observer dataSyncObserver = new Observer<LoginSyncStatus>() {
        @Override
        public void onEvent(LoginSyncStatus status) {
            Logger.d("NetEaseManager.onEvent   登录成功后同步数据到本地   " + status.name());
            if (status == LoginSyncStatus.BEGIN_SYNC) {
                Logger.d("login sync data begin");
            } else if (status == LoginSyncStatus.SYNC_COMPLETED) {
                Logger.d("login sync data completed");
            }
        }
    };

    /**
     * Handles other devices signed in to the same account. A null or empty list is ignored.
     * Otherwise only the first client is taken, and since the switch has only a default branch, it
     * is kicked whatever its type. The outcome is only logged.
     */
    private static Observer<List<OnlineClient>> clientsObserver = new Observer<List<OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> onlineClients) {
            Logger.d("NetEaseManager.onEvent    其它终端   ");
            if (onlineClients == null || onlineClients.size() == 0) {
                return;
            }
            OnlineClient client = onlineClients.get(0);
            Logger.d("NetEaseManager.onEvent    其它终端   " + client.getClientType());
            switch (client.getClientType()) {
                default:
                    //踢掉其它终端
                    NIMClient.getService(AuthService.class).kickOtherClient(client).setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            Logger.d("NetEaseManager.onSuccess    踢出其它终端成功    ");
                        }

                        @Override
                        public void onFailed(int code) {
                            Logger.d("NetEaseManager.onFailed    踢出其它终端失败    " + code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            Logger.d("NetEaseManager.onException    踢出其它终端异常    " + exception.getMessage());
                        }
                    });
                    break;
            }
        }
    };

    // ====================================================网易音视频相关监听==========================================
    /**
     * 来电监听
     */

    private static Observer<AVChatData> incomingCallObserver = new Observer<AVChatData>() {
        // An incoming call is taken only when three checks pass: the phone is idle, no chat is
        // flagged in this app and the SDK has no current chat id. Otherwise it is refused at once.
        @Override
        public void onEvent(AVChatData data) {
            String extra = data.getExtra();
            Logger.d("NetEaseManager.onEvent     来电监听      Extra Message->" + extra + " , 模拟推送方式 " + (BaseApplication.appContext == null||BaseApplication.currentActivity==null));
            PhoneCallStateObserver.PhoneCallStateEnum phoneState = PhoneCallStateObserver.getInstance().getPhoneCallState();
            if ((phoneState == PhoneCallStateObserver.PhoneCallStateEnum.IDLE)    // 本地电话是空闲的
                    && !NetEaseManager.isAVChatting()
                    && AVChatManager.getInstance().getCurrentChatId() == 0) {
                // Re-arms huangUp and closeRtc for this new call.
                destroyRTC = false;
                avChatData = data;
                callingState = data.getChatType() == AVChatType.AUDIO ?
                        CallStateEnum.AUDIO : CallStateEnum.VIDEO;
                // Parses the caller's extra and adds the chat id, so the menu or push built from
                // it can refer back to this call.
                JSONObject objExtend = JsonUtils.getJSONObject(data.getExtra());
                JsonUtils.buildJsonObject(objExtend, "chatId", data.getChatId());

                // In the foreground the global menu shows directly. Otherwise a push payload is
                // built with type 10, a fixed title and the body "<sponsorName>邀请你上课", carrying
                // the extended object under param. PushReceiver.parsePushData then handles it as
                // if it had arrived by push.
                if (BaseApplication.appContext != null && BaseApplication.currentActivity != null && !AppUtils.isAppInBackground()) {
                    //前台直接展示
                    GlobalMenuUtils._ins().showGlobalMenu(objExtend);
                } else {
                    //APP不在前台，使用推送
                    JSONObject jsonPsuh = JsonUtils.buildJsonObject("questionId", "");
                    JsonUtils.buildJsonObject(jsonPsuh, "type", 10);
                    JsonUtils.buildJsonObject(jsonPsuh, "title", "呜呜练声");
                    JsonUtils.buildJsonObject(jsonPsuh, "body", JsonUtils.getString(objExtend, "sponsorName") + "邀请你上课");
                    JsonUtils.buildJsonObject(jsonPsuh, "param", objExtend);
                    PushReceiver.parsePushData(jsonPsuh);
                }
            } else {    // 本地忙，拒绝来电
                Logger.d("NetEaseManager.onEvent  自动挂断  reject incoming call data =" + data.toString() + " as local phone is not idle");
                // Sends control command 9 on the incoming chat id with no callback; avChatData and
                // callingState keep the values of the call already in progress.
                AVChatManager.getInstance().sendControlCommand(data.getChatId(), (byte) 9, null);
            }
        }
    };

    /**
     * 被呼叫方的接听/拒绝/忙回复
     */
    private static Observer<AVChatCalleeAckEvent> callAckObserver = new Observer<AVChatCalleeAckEvent>() {
        // Every callee acknowledgement, whatever its event type, reaches ineCall.called, so the
        // screen decides what agree, reject or busy mean.
        @Override
        public void onEvent(AVChatCalleeAckEvent ackInfo) {
            Logger.d("NetEaseManager.onEvent  被呼叫对方回应-- " + ackInfo.getEvent().name());
            if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY
                    || ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT
                    || ackInfo.getEvent() != AVChatEventType.CALLEE_ACK_AGREE) {

            }
            if (ineCall != null) {
                ineCall.called(ackInfo);
            }
        }
    };

    /**
     * 其它终端处理了通话请求的通知
     */
    private static Observer<AVChatOnlineAckEvent> onlineAckObserver = new Observer<AVChatOnlineAckEvent>() {
        // Only logs which kind of client handled the call elsewhere; no state changes.
        @Override
        public void onEvent(AVChatOnlineAckEvent ackInfo) {
            Logger.d("NetEaseManager.onEvent    其它终端处理了通话请求  " + ackInfo.getChatType().name()
                    + "  终端类型 = " + ackInfo.getClientType());
            switch (ackInfo.getClientType()) {
                case 1:  // 安卓客户端
                default:
                    break;
            }
        }
    };

    private static Observer<AVChatCommonEvent> callHangupObserver = new Observer<AVChatCommonEvent>() {
        // Acts only when the hang-up belongs to the call held in avChatData; notices for other
        // chats are logged and dropped. It notifies the listener and closes the global menu with
        // the extra plus the chat id. avChatData itself is not cleared here.
        @Override
        public void onEvent(AVChatCommonEvent hangUpInfo) {
            Logger.d("NetEaseManager.callHangupObserver.onEvent  Account = " + hangUpInfo.getAccount() + ", chatId = " + hangUpInfo.getChatId() + ", ext = " + hangUpInfo.getExtra());
            //接收到当前通话结束的通知
            if (avChatData != null && avChatData.getChatId() == hangUpInfo.getChatId()) {
                if (ineCall != null)
                    ineCall.hungUp();
                //关闭全局菜单
                JSONObject objExtend = JsonUtils.getJSONObject(hangUpInfo.getExtra());
                objExtend = JsonUtils.buildJsonObject(objExtend, "chatId", hangUpInfo.getChatId());
                GlobalMenuUtils._ins().closeGlobalMenu(objExtend,false);
            }
        }
    };

    /**
     * Instance field, not static, so it is registered through the singleton's callObserver.
     */
    private AVChatStateObserver stateObserver = new AVChatStateObserver() {

        @Override
        public void onTakeSnapshotResult(String account, boolean success, String file) {
            Logger.d("NetEaseManager.onTakeSnapshotResult     s = [" + account + "], b = [" + success + "], s1 = [" + file + "]");
        }

        @Override
        public void onAVRecordingCompletion(String account, String file) {
            Logger.d("NetEaseManager.onAVRecordingCompletion      s = [" + account + "], s1 = [" + file + "]");
        }

        @Override
        public void onAudioRecordingCompletion(String file) {
            Logger.d("NetEaseManager.onAudioRecordingCompletion      s = [" + file + "]");
        }

        @Override
        public void onLowStorageSpaceWarning(long available) {
            Logger.d("NetEaseManager.onLowStorageSpaceWarning     l = [" + available + "]");
        }

        @Override
        public void onAudioMixingEvent(int event) {
            Logger.d("NetEaseManager.onAudioMixingEvent   i = [" + event + "]");
        }

        @Override
        public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
            Logger.d("NetEaseManager.onJoinedChannel      i = [" + code + "], audioFile = [" + audioFile + "], videoFile = [" + videoFile + "], elapsed = [" + elapsed + "]");
            // Code 200 reports success. Any other code goes through handleWithConnectServerResult
            // and then onJoinConferenceFailed with the same code.
            if (code == 200) {
                if (ineCall != null) {
                    ineCall.onJoinConferenceSuccess();
                }
            } else {
                handleWithConnectServerResult(code);
                if (ineCall != null) {
                    ineCall.onJoinConferenceFailed(code);
                }
            }
        }

        @Override
        public void onUserJoined(String account) {
            Logger.d("NetEaseManager.onUserJoined     s = [" + account + "]");

            // Start of the connected time, so a caller can subtract getConnectTime() from
            // elapsedRealtime() to get the duration.
            connectTime = SystemClock.elapsedRealtime();
            if (ineCall != null) {
                ineCall.onUserJoined(account);
            }
        }

        @Override
        public void onUserLeave(String account, int event) {
            Logger.d("NetEaseManager.onUserLeave      s = [" + account + "], i = [" + event + "]");
            if (ineCall != null) {
                ineCall.onUserLeave(account, event);
            }
        }

        @Override
        public void onLeaveChannel() {

            Logger.d("NetEaseManager.onLeaveChannel");
        }

        @Override
        public void onProtocolIncompatible(int status) {

            Logger.d("NetEaseManager.onProtocolIncompatible       i = [" + status + "]");
        }

        @Override
        public void onDisconnectServer(int code) {

            Logger.d("NetEaseManager.onDisconnectServer       i = [" + code + "]");
        }

        @Override
        public void onNetworkQuality(String account, int quality, AVChatNetworkStats avChatNetworkStats) {

            Logger.d("NetEaseManager.onNetworkQuality     s = [" + account + "], i = [" + quality + "], avChatNetworkStats = [" + avChatNetworkStats + "]");
            if (ineCall != null) {
                ineCall.callNetworkQuality(account, quality);
            }
        }

        @Override
        public void onCallEstablished() {
            Logger.d("NetEaseManager.onCallEstablished");
            // Once the call is established, the timeout watch is dropped so timeout() can no
            // longer fire for it.
            registerTimeoutObserver(false);
            if (ineCall != null) {
                ineCall.onCallEstablished();
            }
        }

        @Override
        public void onDeviceEvent(int code, String desc) {
            Logger.d("NetEaseManager.onDeviceEvent    i = [" + code + "], s = [" + desc + "]");
            // Codes 1002 and 1003 report a denied microphone through permissionDeny(true), and
            // 3002 and 3003 a denied camera through permissionDeny(false). Code 1110 flips the
            // camera flag, and every other code is only logged.
            switch (code) {
                case 1002:
                case 1003://需要录音权限
                    if (ineCall != null)
                        ineCall.permissionDeny(true);
                    break;
                case 3002:    // 需要摄像头权限
                case 3003:
                    if (ineCall != null)
                        ineCall.permissionDeny(false);
                    break;
                case 1110:
                    isFrontCamera = !isFrontCamera;
                    if (ineCall != null)
                        ineCall.switchCamera(false);
                    break;
            }
        }

        @Override
        public void onConnectionTypeChanged(int netType) {
            Logger.d("NetEaseManager.onConnectionTypeChanged      i = [" + netType + "]");
        }

        @Override
        public void onFirstVideoFrameAvailable(String account) {
            Logger.d("NetEaseManager.onFirstVideoFrameAvailable       s = [" + account + "]");
        }

        @Override
        public void onFirstVideoFrameRendered(String account) {
            Logger.d("NetEaseManager.onFirstVideoFrameRendered    s = [" + account + "]");
        }

        @Override
        public void onVideoFrameResolutionChanged(String account, int width, int height, int rotate) {
            Logger.d("NetEaseManager.onVideoFrameResolutionChanged    s = [" + account + "], i = [" + width + "], i1 = [" + height + "], i2 = [" + rotate + "]");

        }

        @Override
        public void onVideoFpsReported(String account, int fps) {
        }

        @Override
        public boolean onVideoFrameFilter(AVChatVideoFrame avChatVideoFrame, boolean maybeDualInput) {

            // Frame filters return false for every frame, leaving the frames to the SDK.
            return false;
        }

        @Override
        public boolean onAudioFrameFilter(AVChatAudioFrame avChatAudioFrame) {
            Logger.d("avChatAudioFrame = [" + avChatAudioFrame + "]");
            return false;
        }

        @Override
        public void onAudioDeviceChanged(int device) {
            Logger.d("NetEaseManager.onAudioDeviceChanged     i = [" + device + "]");
        }

        @Override
        public void onReportSpeaker(Map<String, Integer> map, int mixedEnergy) {

            Logger.d("NetEaseManager.onReportSpeaker      map = [" + map + "], i = [" + mixedEnergy + "]");
        }

        @Override
        public void onSessionStats(AVChatSessionStats avChatSessionStats) {

        }
        @Override
        public void onLiveEvent(int event) {
            Logger.d("NetEaseManager.onLiveEvent      i = [" + event + "]");
        }

    };

    private static Observer<AVChatControlEvent> callControlObserver = new Observer<AVChatControlEvent>() {
        // Acts when the SDK has no current chat (id 0) or the ids match. The command is forwarded
        // first. Then 6 sets callingState to VIDEO and 8 to AUDIO, while other commands change no
        // state here.
        @Override
        public void onEvent(AVChatControlEvent netCallControlNotification) {
            Logger.d("NetEaseManager.onEvent  " + netCallControlNotification.getControlCommand()
                    + ", getCurrentChatId = " + AVChatManager.getInstance().getCurrentChatId()
                    + ", getChatId = " + netCallControlNotification.getChatId() + ", avChatData = "
                    + (avChatData == null ? " null" : String.valueOf(avChatData.getChatId())));
            if (AVChatManager.getInstance().getCurrentChatId() == 0 ||
                    AVChatManager.getInstance().getCurrentChatId() == netCallControlNotification.getChatId()) {
                if (ineCall != null) {
                    ineCall.switchCall(netCallControlNotification.getControlCommand());
                }
                switch (netCallControlNotification.getControlCommand()) {
                    case 6:
                        callingState = CallStateEnum.VIDEO;
                        break;
                    case 8:
                        callingState = CallStateEnum.AUDIO;
                        break;
                }
            }
        }
    };

    private static Observer<Boolean> autoHangUpForLocalPhoneObserver = new Observer<Boolean>() {
        // Forwards hungUp whatever the isIdle value.
        @Override
        public void onEvent(Boolean isIdle) {
            Logger.d("NetEaseManager.onEvent  autoHangUpForLocalPhoneObserver   自动挂断");
            if (ineCall != null) {
                ineCall.hungUp();
            }
        }
    };


    /**
     * 呼叫超时监听
     */
    private Observer<Integer> timeoutObserver = new Observer<Integer>() {
        // Instance field; registration and removal happen only in registerTimeoutObserver.
        @Override
        public void onEvent(Integer integer) {
            Logger.d("NetEaseManager.onEvent   超时");
            if (ineCall != null) {
                ineCall.timeout();
            }
        }
    };

    /**
     * Clears per-call state only: it does not hang up, release the engine or remove observers.
     * Dropping mVideoCapture makes the next initVideo create a fresh capturer, and clearing the
     * render accounts means switchRender needs a new call first.
     */
    public void destroy() {
        avChatData = null;
        isFrontCamera = true;
        connectTime = 0;
        ineCall = null;
        mVideoCapture = null;
        destroyRTC = false;
        setVideoAccount(null, null);
        Logger.d("NetEaseManager.destroy    ");
    }

    /**
     * Clearing initEngine makes the next initVideo reapply profile and parameters; observers are
     * then removed in the same set register added.
     */
    public void release() {
        initEngine = false;
        unRegister();
    }

    /**
     * Should follow init, because every observer hook goes through NIMClient or AVChatManager
     * services.
     */
    public void register() {
        callObserver(true);
    }

    private void unRegister() {
        callObserver(false);
    }

    /**
     * One boolean drives all ten observer hooks, so register and unregister always touch the same
     * set; the timeout observer stays separate under registerTimeoutObserver.
     */
    private void callObserver(boolean register) {


        Logger.d("NetEaseManager.register         ====================" + (register ? "注册监听" : "反注册监听") + "====================");
        /**
         * 登录用户状态
         */
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(loginStatusObserver, register);
        /**
         * 登录成功后同步数据到本地
         */
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(dataSyncObserver, register);
        /**
         * 其它终端（一个用户两个手机登录，一个登录另一个踢掉）
         */
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(clientsObserver, register);
        /**
         * 接收对方的挂断通知
         */
        AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, register);
        /**
         * 通话建立前对方的接听/拒绝/忙回复的通知
         */
        AVChatManager.getInstance().observeCalleeAckNotification(callAckObserver, register);
        /**
         * 其它终端处理了通话请求的通知
         */
        AVChatManager.getInstance().observeOnlineAckNotification(onlineAckObserver, register);
        /**
         * 音视频通话的一些状态回调
         */
        AVChatManager.getInstance().observeAVChatState(stateObserver, register);
        /**
         * 接收对方发来的控制命令，比如音视频的切换
         */
        AVChatManager.getInstance().observeControlNotification(callControlObserver, register);
        /**
         * 本地电话自动挂断通知
         */
        PhoneCallStateObserver.getInstance().observeAutoHangUpForLocalPhone(autoHangUpForLocalPhoneObserver, register);
        /**
         * 来电监听
         */
        AVChatManager.getInstance().observeIncomingCall(incomingCallObserver, register);

    }

    /**
     * Created lazily in initVideo and reused across calls until destroy nulls it; switchCamera
     * needs it to exist.
     */
    private AVChatCameraCapturer mVideoCapture;

    /**
     * The class lock makes concurrent first calls create a single instance.
     */
    public static NetEaseManager _ins() {
        synchronized (NetEaseManager.class) {
            if (_ins == null) {
                _ins = new NetEaseManager();
            }
            return _ins;
        }
    }

    public static String getSpeakerId() {
        return speakerId;
    }

    /**
     * True only in the SDK's LOGINED state; LOGINING counts as not logged in.
     */
    public static boolean isLogin() {
        return NIMClient.getStatus() == StatusCode.LOGINED;
    }

    public static void login() {
        // Three guards stop the flow: no app user id (0 or below), an SDK already LOGINED, or a
        // login already running (flag set or SDK LOGINING).
        if (BaseUserInfo.getUserId() <= 0) {
            Logger.d("NetEaseManager.login   用户未登录星坛账号，停止登录网易");
            return;
        }
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            Logger.d("NetEaseManager.login    用户已经登录 ");
            return;
        } else {
            if (inLoginProcess || NIMClient.getStatus() == StatusCode.LOGINING) {
                Logger.d("NetEaseManager.login    用户处于登录流程 ");
                return;
            }
            inLoginProcess = true;
            Logger.d("NetEaseManager.login    开始登录流程 ");
        }
        // GET of the account endpoint with no loading UI. On success loginNE runs with the new
        // values and they are persisted through AppUtils.setNetEaseInto. On error the flag is
        // cleared and EVENT_NE_LOGIN_FAIL is posted.
        new HttpRequestBuilder(BaseApplication.appContext)    // 获取网易信息
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.NET_EASE_ACCOUNT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        speakerId = JsonUtils.getString(jsonObject, "speakerId");
                        nimToken = JsonUtils.getString(jsonObject, "nimToken");
                        Logger.d("NetEaseManager.onResponseSuccess   获取用户登录信息 成功  " + speakerId);
                        // loginNE reads the static fields, so they must be assigned above before
                        // this call.
                        loginNE();    // 获取成功直接登录
                        AppUtils.setNetEaseInto(speakerId, nimToken);
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                inLoginProcess = false;
                Logger.d("NetEaseManager.onError   获取用户登录信息 失败  errno = [" + errno + "], errMsg = [" + errMsg + "], isHandledInFramework = [" + isHandledInFramework + "]");
                EventProxy.notifyEvent(IEventConstant.EVENT_NE_LOGIN_FAIL);
            }
        }).build().execute();
    }


    /***
     * 注销
     */
    public static void logout() {
        // Clears credentials and call state and signs out of the SDK. Saving empty strings makes
        // the next init find empty values and skip auto-login.
        speakerId = null;
        nimToken = null;
        avChatData = null;
        isFrontCamera = true;
        connectTime = 0;
        ineCall = null;
        NIMClient.getService(AuthService.class).logout();
        AppUtils.setNetEaseInto("", "");
    }

    // =====================================================网易音视频方法==========================

    private static void loginNE() {

        // Each outcome clears inLoginProcess, then posts EVENT_NE_LOGIN_SUCCESS or
        // EVENT_NE_LOGIN_FAIL for listeners waiting on login().
        LoginInfo info = new LoginInfo(speakerId, nimToken, NIM_APP_KEY);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        Logger.d("NetEaseManager.onSuccess    登录网易账户 成功 " + loginInfo.getAccount());
                        inLoginProcess = false;
                        EventProxy.notifyEvent(IEventConstant.EVENT_NE_LOGIN_SUCCESS);

                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.d("NetEaseManager.onFailed    登录网易账户 失败 " + code);
                        inLoginProcess = false;
                        EventProxy.notifyEvent(IEventConstant.EVENT_NE_LOGIN_FAIL);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Logger.d("NetEaseManager.onException    登录网易账户 失败+异常 ");
                        inLoginProcess = false;
                        EventProxy.notifyEvent(IEventConstant.EVENT_NE_LOGIN_FAIL);
                    }
                };
        AbortableFuture<LoginInfo> loginRequest = NIMSDK.getAuthService().login(info);
        loginRequest.setCallback(callback);
    }
    /**
     * Account shown in the large (remote) renderer; it can be the user's own account, and
     * switchRender swaps it with localAccount.
     */
    private String remoteAccount;
    private String localAccount;

    /**
     * 主动呼叫对方
     * @param account
     * @param ext
     * @param callTypeEnum
     * @param isVideo
     */
    public void outGoingCalling(final String account, final String ext, AVChatType
            callTypeEnum, boolean isVideo) {
        // Marks the call as outgoing for the timeout observer. RTC is enabled and the capturer
        // prepared before call2, and isVideo only decides whether preview starts while
        // callTypeEnum decides the call type. ext travels as the extend message that
        // incomingCallObserver parses as JSON on the other side.
        mIsInComingCall = false;
        Logger.d("NetEaseManager.outGoingCalling   用户 account = "+speakerId+" 拨打电话 给 = " + account + "  ext = " + ext);
        AVChatNotifyOption notifyOption = new AVChatNotifyOption();
        notifyOption.extendMessage = ext;
        notifyOption.forceKeepCalling = true;
        AVChatManager.getInstance().enableRtc();
        callingState = callTypeEnum == AVChatType.VIDEO ? CallStateEnum.VIDEO : CallStateEnum.AUDIO;
        initVideo(isVideo);
        AVChatManager.getInstance().call2(account, callTypeEnum, notifyOption, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                Logger.d("NetEaseManager.call2.onSuccess  " + data.getAccount());
                // Puts the own account in the remote (large) slot and the callee in the local
                // slot; switchRender reverses this.
                setVideoAccount(speakerId, account);
                avChatData = data;
                if (ineCall != null) {
                    ineCall.callSuccess(data);
                }
            }

            @Override
            public void onFailed(int code) {
                Logger.d("NetEaseManager.call2.onFailed   " + code);
                if (ineCall != null) {
                    ineCall.callFailed(code, null);
                }
            }

            @Override
            public void onException(Throwable exception) {
                Logger.d("NetEaseManager.call2.onException    " + exception.getMessage());
                if (ineCall != null) {
                    ineCall.callFailed(-1, exception);
                }
            }
        });
    }

    /**
     * Passes the stored direction so the timeout rules match this call; called with false by
     * onCallEstablished.
     */
    public void registerTimeoutObserver(boolean register) {
        AVChatTimeoutObserver.getInstance().observeTimeoutNotification(timeoutObserver, register, mIsInComingCall);
    }

    /**
     * 接听来电
     *
     * @param isVideo
     */
    public void receiveInComingCall(boolean isVideo) {
        // Needs the avChatData stored by incomingCallObserver. Without it, as when the app was
        // opened from a push alone, callFailed(0, ...) is reported and nothing is accepted.
        if (avChatData == null) {
            if (ineCall != null)
                ineCall.callFailed(0, new Throwable("没有来电通话数据！仅来自于推送？？"));
        } else {
            Logger.d("NetEaseManager.receiveInComingCall   接通通话 自己 = "+ speakerId+", 对方account = " + avChatData.getAccount());
            // Marks incoming for the timeout observer, enables RTC and prepares the capturer
            // before accept2, in the same order as outGoingCalling.
            mIsInComingCall = true;
            AVChatManager.getInstance().enableRtc();
            initVideo(isVideo);
            AVChatManager.getInstance().accept2(avChatData.getChatId(), new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.d("NetEaseManager.onSuccess   接通电话  ");
                    // The caller goes in the remote slot and the own account in the local slot.
                    setVideoAccount(avChatData.getAccount(), speakerId);
                }

                @Override
                public void onFailed(int code) {
                    // As the log text shows, -1 is treated as a local audio/video start failure
                    // and any other code as a connection failure.
                    Logger.d("NetEaseManager.onFailed   接通电话  " + ((code == -1) ? "本地音视频启动失败" : "建立连接失败"));
                    if (ineCall != null) {
                        ineCall.callFailed(code, null);
                    }
                }

                @Override
                public void onException(Throwable exception) {
                    Logger.d("NetEaseManager.onException    接通电话   " + exception.getMessage());
                    if (ineCall != null) {
                        ineCall.callFailed(0, exception);
                    }
                }
            });
        }
    }

    public AVChatData getAvChatData() {
        return avChatData;
    }

    /**
     * 0 until the remote user joins, and again after destroy or logout.
     */
    public long getConnectTime() {
        return connectTime;
    }

    /**
     * 挂断
     */
    public void huangUp() {
        // Runs at most once per call: the flag is set before any SDK call, so a second call
        // returns at once. It stops preview and video, hangs up the stored chat if there is one,
        // and disables RTC last in every case.
        if (destroyRTC)
            return;
        Logger.d("NetEaseManager.huangUp      挂断聊天 " + (avChatData == null ? " null" : avChatData.getAccount()));
        destroyRTC = true;
        AVChatManager.getInstance().stopVideoPreview();
        AVChatManager.getInstance().disableVideo();
        if (avChatData != null) {
            AVChatManager.getInstance().hangUp2(avChatData.getChatId(), new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.e("NetEaseManager.huangUp.onSuccess  ==============================");
                }

                @Override
                public void onFailed(int code) {
                    Logger.e("NetEaseManager.huangUp.onFailed    ============================== "+code);
                }

                @Override
                public void onException(Throwable exception) {
                    Logger.e("NetEaseManager.huangUp.onException   ==============================  "+exception.getMessage());
                }
            });
        }
        AVChatManager.getInstance().disableRtc();
    }

    /**
     * 通话开始时初始化音视频引擎
     *
     * @param isVideo
     */
    private void initVideo(boolean isVideo) {
        // Profile 2 and the AVChatConfigs parameters are applied once until release. Video is
        // enabled and the capturer installed for audio calls too, with preview started only when
        // isVideo is true.
        if (!initEngine) {
            initEngine = true;
            AVChatManager.getInstance().setChannelProfile(2);
            AVChatManager.getInstance().setParameters(new AVChatConfigs().getAvChatParameters(true));
        }
        AVChatManager.getInstance().enableVideo();
        // 调用底层摄像头
        if (mVideoCapture == null) {
            mVideoCapture = AVChatVideoCapturerFactory.createCameraCapturer();
        }
        AVChatManager.getInstance().setupVideoCapturer(mVideoCapture);
        if (isVideo)
            AVChatManager.getInstance().startVideoPreview();
    }

    /***
     * 切换音视频
     * @param isVideo
     */
    public void switchAVType(final boolean isVideo) {
        Logger.d("NetEaseManager.switchAVType   当前聊天类型    " + isVideo);
        // Without avChatData it reports a failed switch with the push-only message. Otherwise it
        // sends the switch command and adjusts the local video afterwards, only on success.
        if (avChatData == null) {
            if (ineCall != null)
                ineCall.switchAVType(false, isVideo, "没有来电通话数据！仅来自于推送？？");
        } else {
            // Command 4 is sent when switching to video and 3 when switching to audio. Results
            // report the audio flag as command == 3, which is !isVideo.
            final byte command = isVideo ? (byte) 4 : (byte) 3;
            AVChatManager.getInstance().sendControlCommand(avChatData.getChatId(), command, new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // 切换成功
                    Logger.d("NetEaseManager.switchAVType.onSuccess 切换成功  当前 = " + !isVideo);
                    // Switching to audio stops preview but leaves video enabled. Switching to
                    // video enables video and starts preview again.
                    if (command == 3) {
                        AVChatManager.getInstance().stopVideoPreview();
                    } else {
                        AVChatManager.getInstance().enableVideo();
                        AVChatManager.getInstance().startVideoPreview();
                    }
                    if (ineCall != null) {
                        ineCall.switchAVType(true, command == 3, null);
                    }
                }

                @Override
                public void onFailed(int code) {
                    Logger.d("NetEaseManager.switchAVType.onFailed   code = "+code);
                    if (ineCall != null)
                        ineCall.switchAVType(false, command == 3, "切换" +
                                ((command == 3) ? "音频" : "视频") + "失败");
                }

                @Override
                public void onException(Throwable exception) {
                    Logger.d("NetEaseManager.switchAVType.onException   " + exception.getMessage());
                    if (ineCall != null)
                        ineCall.switchAVType(false, command == 3, "切换" +
                                ((command == 3) ? "音频" : "视频") + "失败");
                }
            });
        }

    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // Requires the capturer made by initVideo. A result of 0 is logged as success, and
        // isFrontCamera is not changed here.
        int result = mVideoCapture.switchCamera();
        Logger.d("NetEaseManager.switchCamera   请求结果  " + (result == 0 ? "true" : "false"));
    }

    /**
     * 记录远端和本地渲染对应的账号
     * @param remoteAccount
     * @param localAccount
     */
    private void setVideoAccount(String remoteAccount, String localAccount) {
        // Called with the two accounts on call success or accept, and with nulls from destroy.
        this.remoteAccount = remoteAccount;
        this.localAccount = localAccount;
        Logger.d("NetEaseManager.setVideoAccount  remoteAccount = [" + remoteAccount + "], localAccount = [" + localAccount + "]");
    }

    public String getRemoteAccount() {
        return remoteAccount;
    }

    /**
     * 切换小窗大窗
     * @param aCallRemoteRender
     * @param aCallLocalRender
     */
    public void switchRender(final AVChatSurfaceViewRenderer aCallRemoteRender, final AVChatSurfaceViewRenderer aCallLocalRender) {
        // Each renderer is bound by account: the own account uses the local render, any other uses
        // that account's remote render. The two fields are then swapped. Example: after an
        // outgoing call (remote = self, local = callee), the remote view shows own video, and
        // after the swap the next call reverses the views. Both fields must be set.
        boolean localSV = false;
        boolean remoteSV = false;
        if (remoteAccount.equals(speakerId)) {
            localSV = AVChatManager.getInstance().setupLocalVideoRender(aCallRemoteRender, false, 2);
        } else
            remoteSV = AVChatManager.getInstance().setupRemoteVideoRender(remoteAccount, aCallRemoteRender, false, 2);
        if (localAccount.equals(speakerId)) {
            localSV = AVChatManager.getInstance().setupLocalVideoRender(aCallLocalRender, false, 2);
        } else
            remoteSV = AVChatManager.getInstance().setupRemoteVideoRender(localAccount, aCallLocalRender, false, 2);
        String temp = localAccount;
        localAccount = remoteAccount;
        remoteAccount = temp;
        Logger.d("NetEaseManager.switchRender   localAccount = " + localAccount + ", remoteAccount = " + remoteAccount + " , local = " + localSV + ", remote = " + remoteSV);
    }

    /***
     * 开启本地预览
     */
    public void setLocalPreview(AVChatSurfaceViewRenderer renderer, boolean isLargeInRemote) {
        Logger.d("NetEaseManager.setLocalPreview   start isLargeInRemote = " + isLargeInRemote);
        // Clears the peer's remote binding when the large view held it, and always clears the
        // local binding, before attaching the new renderer; avChatData must exist when
        // isLargeInRemote is true.
        if (isLargeInRemote) {
            resetRemotePreview(NetEaseManager._ins().getAvChatData().getAccount());// 先重置远端渲染
        }
        resetLocalPreview();

        boolean localSv = AVChatManager.getInstance().setupLocalVideoRender(renderer, false, 2);

        Logger.d("NetEaseManager.setLocalPreview   end local = " + localSv + "  localId = " + renderer.hashCode());
    }

    /**
     * 重置本地渲染
     */
    public void resetLocalPreview() {
        Logger.d("NetEaseManager.resetLocalPreview " + localAccount);
        // A null renderer unbinds local video from whatever view held it.
        AVChatManager.getInstance().setupLocalVideoRender(null, false, 2);
    }

    /**
     * 重置远端渲染
     *
     * @param account
     */
    public void resetRemotePreview(String account) {
        Logger.d("NetEaseManager.resetRemotePreview     account = " + account);
        // The own account is skipped because own video is always a local render, never a remote
        // one.
        if (!account.equals(speakerId))
            AVChatManager.getInstance().setupRemoteVideoRender(account, null, false, 2);
    }

    /***
     * 开启远端预览
     * @param renderer 远端渲染
     */
    public void setRemotePreview(String account, AVChatSurfaceViewRenderer renderer, boolean isInCalling) {
        Logger.d("NetEaseManager.setRemotePreview start   account = " + account + ", isInCalling = " + isInCalling);
        // During a call a peer's old binding is cleared before the new renderer is attached;
        // speakerId must be set.
        if (isInCalling && !speakerId.equals(account))
            resetRemotePreview(account);
        boolean remoteSv = AVChatManager.getInstance().setupRemoteVideoRender(account, renderer, false, 2);
        Logger.d("NetEaseManager.setRemotePreview end    remote = " + remoteSv + ", remoteId = " + renderer.hashCode());
    }

    /**
     * 把呼叫参数拼成json字符串返回
     *
     * @param groupId
     * @param ordinal
     * @param sponsorName
     * @param sponsorAvatar
     * @param sponsorTime
     * @return
     */
    public static String buildCallInfo(String groupId, int ordinal, String sponsorName,
                                       String sponsorAvatar, int sponsorTime) {
        // Builds an object with keys groupId, ordinal, sponsorName, sponsorAvatar and sponsorTime
        // and returns its JSON text, the form outGoingCalling sends as ext.
        JSONObject objExtendRecv = JsonUtils.buildJsonObject("groupId", groupId);
        JsonUtils.buildJsonObject(objExtendRecv, "ordinal", ordinal);
        JsonUtils.buildJsonObject(objExtendRecv, "sponsorName", sponsorName);
        JsonUtils.buildJsonObject(objExtendRecv, "sponsorAvatar", sponsorAvatar);
        JsonUtils.buildJsonObject(objExtendRecv, "sponsorTime", sponsorTime);
        return objExtendRecv.toString();
    }


    /**
     * 判断Android的版本是否大于等于16，如果满足才能使用音视频的功能
     */
    public static boolean isTalkAvailable() {
        // True from API 16 (JELLY_BEAN) up, the level these audio/video features need.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }

    /**
     * 保存回调对象
     *
     * @param ineCall
     */
    public void setNeCall(INECall ineCall) {
        // Replaces the one static listener; passing null silences every forward.
        NetEaseManager.ineCall = ineCall;
    }

    /***
     * 被呼叫是接收音频转视频
     */
    public void receiveAudioToVideo(final AVSwitchListener avSwitchListener) {
        // Sends control command 6, the value callControlObserver maps to VIDEO, on the current
        // chat. Only success reaches the listener, and failures are just logged; avChatData must
        // be non-null.
        AVChatManager.getInstance().sendControlCommand(avChatData.getChatId(), (byte) 6, new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.d("NetEaseManager.receiveAudioToVideo.onSuccess");
                avSwitchListener.onReceiveAudioToVideoAgree();
            }

            @Override
            public void onFailed(int code) {
                Logger.d("NetEaseManager.receiveAudioToVideo.onFailed   " + code);
            }

            @Override
            public void onException(Throwable throwable) {
                Logger.d("NetEaseManager.receiveAudioToVideo.onException    " + throwable.getMessage());
            }
        });
    }


    /**
     * 通话结束的提示语
     *
     * @param code 退出码
     */
    public String showQuitToast(int code) {
        // Only builds the text and displays nothing; unlisted codes keep "通话异常". Codes 0 and 2
        // become "通话完毕" only after isCallEstablish is set, so code 2 before establishment still
        // yields "通话异常".
        String tips = "通话异常";
        switch (code) {
            case 0:
            case 2:
                if (isCallEstablish.get())
                    tips = "通话完毕";
                break;
            case 4:
            case 8:
            case 10:
                tips = "网络异常";
                break;
            case 5:
                tips = "被对方拒绝";
                break;
            case 6:
                tips = "对方正在通话中，请稍后再拨";
                break;
            case 12:
                tips = "版本过低，请升级后使用";
                break;
            case 13:
                tips = "对方版本过低，请提示对方升级";
                break;
            case 14:
                tips = "对方已挂断";
                break;
            case 21:
                tips = "本地通话中，无法使用易信进行通话";
                break;
            default:
                break;
        }
        return tips;
    }

    private void closeRtc(CallStateEnum callingState) {
        // Shares the destroyRTC guard with huangUp but sets the flag only after RTC is disabled;
        // video is stopped only for OUTGOING_VIDEO_CALLING or VIDEO.
        if (destroyRTC)
            return;
        if (callingState == CallStateEnum.OUTGOING_VIDEO_CALLING || callingState == CallStateEnum.VIDEO) {
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
        }
        AVChatManager.getInstance().disableRtc();
        destroyRTC = true;
    }

    private void handleWithConnectServerResult(int res) {
        // Maps join result codes to quit codes: 101 to 19, which falls to the default text, 401 to
        // 10 ("网络异常"), 417 to 14 ("对方已挂断"), and any other non-200 code to 10.
        if (res == 200) {
            return;
        } else if (res == 101) {
            showQuitToast(19);
        } else if (res == 401) {
            showQuitToast(10);
        } else if (res == 417) {
            showQuitToast(14);
        } else {
            showQuitToast(10);
        }
    }
}
