/*
 * Wraps the Tencent IM SDK in static state and methods: one-time SDK setup, IM login and logout,
 * offline-push settings and vendor tokens, the current chat presenter, and reads of recent local
 * messages. initManager must run first. It installs the listeners and user config, and may start
 * login. login fetches a user ID and signature from the app server when none are cached, then
 * hands them to loginIM. On success, loginIM stores the credentials, records the account and
 * registers the device push token. The cached identifier, userSig, login-in-progress flag and
 * push-setting state are shared across these calls, and SDK callbacks update them.
 */
package com.wu.main.tools.thirdparty.im;

import android.os.Build;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.TokenResult;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMLogListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.hms.agent.HMSAgent;
import com.wu.main.hms.agent.push.handler.GetTokenHandler;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.presenter.im.ChatPresenter;
import com.wu.main.presenter.im.event.MessageEvent;
import com.wu.main.presenter.im.event.RefreshEvent;
import com.wu.main.presenter.im.listener.IChatView;
import com.wu.main.presenter.im.message.PushUtil;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 说明：腾讯云通讯  管理类
 */
public class TalkManager {

    private static final int TIM_SDK_APP_ID = 0;   // 腾讯云通讯 SDK AppID

    /**
     * Presenter of the chat the user currently has open, or null; the unread-count and chat-view
     * methods work only through it.
     */
    private static ChatPresenter chatPresenter;   // 当前聊天
    /**
     * Guards initManager so the SDK setup and listener registration run once per process.
     */
    private static boolean isInitial = false;

    /**
     * Cached IM credentials from the last successful login. They are cleared to empty strings on
     * forced offline, expired signature, failed login and logout, which makes the next login fetch
     * fresh values from the server.
     */
    private static String identifier;   // 腾讯云通讯用户名称
    private static String userSig;

    /**
     * Push token for this device. It is public so the vendor push receivers can set it before
     * loginIM sends it to the IM server.
     */
    public static String token;   // 设备推送token  用于腾讯云离线推送
    private static int OfflinePushSetting = -1;   // 离线推送设置 -1 未知  0 禁止推送  1允许推送

    /**
     * Set when login starts and cleared on every failure or success path, so overlapping login
     * calls return early instead of starting a second SDK login.
     */
    private static boolean loginProcess = false;   // 登录流程是否正在执行

    /**
     * 初始化云通讯   autoLogin 是否自动登录
     */
    public static void initManager(boolean autoLogin) {
        // The flag is set before any setup work, so a later call does nothing even if autoLogin is
        // true.
        if (!isInitial) {
            isInitial = true;

            // 初始化SDK，仅需要在整个App中调用一次
            TIMSdkConfig timSdkConfig = new TIMSdkConfig(TIM_SDK_APP_ID);
            timSdkConfig.setLogLevel(TIMLogLevel.DEBUG);
            timSdkConfig.enableLogPrint(true);   // 日志开关
            timSdkConfig.enableCrashReport(false);   // 关闭crash上报
            timSdkConfig.setLogPath(SDCardConfig.TIM_RUN_LOG);  // 可选，设置日志文件路径
            timSdkConfig.setLogListener(new TIMLogListener() {
                @Override
                public void log(int level, String tag, String msg) {

                }
            });

            // The SDK init result is only logged; the user config and listeners are installed
            // whether or not it succeeded.
            boolean init = TIMManager.getInstance().init(BaseApplication.appContext, timSdkConfig);
            Logger.d("TalkManager.initManager  初始化聊天结果 " + init);

            // 创建config对象，用于给SDK设置必要的信息
            TIMUserConfig config = new TIMUserConfig()
                    // 用户状态变更监听
                    .setUserStatusListener(new TIMUserStatusListener() {
                        // 被踢下线时的回调
                        @Override
                        public void onForceOffline() {
                            Logger.d("TalkManager.onForceOffline  啊咧 你被其他终端踢下线");
                            // Clearing the cached credentials makes a later login request a new
                            // identifier and signature rather than reuse the ones the server just
                            // rejected.
                            setIdentifier("", "");
                        }

                        // userSig 过期时的回调
                        @Override
                        public void onUserSigExpired() {
                            Logger.d("TalkManager.onUserSigExpired  签名过期   自动重新登录");
                            // Credentials must be emptied before login runs, or login would pass
                            // the expired signature straight back to loginIM.
                            setIdentifier("", "");

                            // userSig 过期，重新获取 userSig 并登录
                            login();
                        }
                    })
                    // 连接状态变更监听
                    .setConnectionListener(new TIMConnListener() {
                        @Override
                        public void onConnected() {
                            // 网络连接成功
                            Logger.d("TalkManager.initManager.onConnected  连接成功");
                        }

                        @Override
                        public void onDisconnected(int code, String desc) {
                            // 网络连接断开
                            Logger.d("TalkManager.initManager.onDisconnected  断开连接  i = [" + code + "], s = [" + desc + "]");
                        }

                        @Override
                        public void onWifiNeedAuth(String name) {
                            // 当前WiFi需要认证
                            Logger.d("TalkManager.initManager.onWifiNeedAuth  授权登录  s = [" + name + "]");
                        }
                    })

                    // 群组事件监听
                    .setGroupEventListener(new TIMGroupEventListener() {
                        @Override
                        public void onGroupTipsEvent(TIMGroupTipsElem timGroupTipsElem) {
                            Logger.d("TalkManager.initManager.onGroupTipsEvent    群组事件 " + timGroupTipsElem.getGroupName());
                        }
                    });

            // RefreshEvent and MessageEvent each attach their listeners to the same config.
            // MessageEvent returns the message extension that is finally passed to setUserConfig,
            // so these calls must come before that line.
            RefreshEvent.getInstance().init(config);   // 会话刷新监听

            // 消息监听
            TIMUserConfigMsgExt ext = MessageEvent.getInstance().init(config);
            // 开启消息本地存储（缓存）
            ext.enableStorage(true);
            // 开启消息已读回执
            ext.enableReadReceipt(true);
            // 开启自已维护消息已读/未读 等内部维护的最近联系人
            ext.enableRecentContact(true);
            // Passes the message-extended config wrapping the base config, so the status,
            // connection, group and refresh listeners are all installed with it.
            TIMManager.getInstance().setUserConfig(ext);

            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification timOfflinePushNotification) {
                    Logger.d("TalkManager.initManager.handleNotification   离线消息   " + timOfflinePushNotification.getTitle());

                    PushUtil.getInstance();
                }
            });

            // If an account from an earlier session is saved, its local storage is opened now, so
            // cached conversations can be read before or without a new login.
            if (!TextUtils.isEmpty(AppUtils.getTIMAccount())) {
                // 本地缓存账号初始化
                TIMManagerExt.getInstance().initStorage(AppUtils.getTIMAccount(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Logger.d("TalkManager.initStorage.onError     i = [" + code + "], s = [" + desc + "]");
                    }

                    @Override
                    public void onSuccess() {
                        Logger.d("TalkManager.initStorage.onSuccess");
                    }
                });
            }

            if (autoLogin) {
                login();
            }
        }
    }

    /**
     * 说明：设置当前用户离线推送是否打开
     */
    public static void setOfflinePushSetting(boolean setting) {
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setEnabled(setting);
        TIMManager.getInstance().setOfflinePushSettings(settings);

        // Stores the chosen value locally right away, without waiting for the server to confirm
        // it, so later reads return it without a network call.
        OfflinePushSetting = setting ? 1 : 0;
        Logger.d("TalkManager.setOfflinePushSetting     设置离线推送设置");
    }

    /**
     * Returns the cached state -1, 0 or 1. On the first call it starts an async fetch and still
     * returns -1; after the fetch succeeds, later calls return 0 or 1.
     */
    public static int getOfflinePushSetting() {
        if (-1 == OfflinePushSetting) {
            getOfflinePushSetting(null);
        }

        return OfflinePushSetting;
    }

    /**
     * 说明：判断当前用户离线推送是否打开
     */
    public static void getOfflinePushSetting(final TIMValueCallBack<TIMOfflinePushSettings> callBack) {
        // With a known state the callback gets a new settings object built from the cached value,
        // and the server is not asked.
        if (-1 != OfflinePushSetting) {
            if (null != callBack) {
                TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
                settings.setEnabled(1 == OfflinePushSetting);
                callBack.onSuccess(settings);
            }
        } else {
            Logger.d("TalkManager.getOfflinePushSetting  start");

            TIMManager.getInstance().getOfflinePushSettings(new TIMValueCallBack<TIMOfflinePushSettings>() {
                @Override
                public void onError(int code, String desc) {
                    Logger.d("TalkManager.getOfflinePushSetting.onError     i = [" + code + "], s = [" + desc + "]");

                    // On error the state stays unknown, so the next call tries the server again.
                    OfflinePushSetting = -1;
                    if (null != callBack) {
                        callBack.onError(code, desc);
                    }
                }

                @Override
                public void onSuccess(TIMOfflinePushSettings timOfflinePushSettings) {
                    OfflinePushSetting = timOfflinePushSettings.isEnabled() ? 1 : 0;

                    Logger.d("TalkManager.getOfflinePushSetting.onSuccess   " + OfflinePushSetting);

                    if (null != callBack) {
                        callBack.onSuccess(timOfflinePushSettings);
                    }
                }
            });
        }
    }

    /**
     * Performs the SDK login with the given credentials. Every outcome clears loginProcess, and
     * each outcome sends a success or fail event through EventProxy.
     */
    private static void loginIM(final String identifier, final String userSig) {
        TIMManager.getInstance().login(identifier, userSig, new TIMCallBack() {
            @Override
            public void onError(int errno, String msg) {
                loginProcess = false;
                // Clears the cached credentials so the next login fetches new ones from the
                // server.
                setIdentifier("", "");

                Logger.d("TalkManager.loginIM.onError 登录失败  " + errno + "----" + msg);

                EventProxy.notifyEvent(IEventConstant.EVENT_IM_LOGIN_FAIL, errno, msg);

                switch (errno) {
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess() {
                // Credentials are cached and the account is saved only after the SDK accepts them;
                // AppUtils then lets initManager open this account's storage on a later start.
                TalkManager.setIdentifier(identifier, userSig);
                AppUtils.setTIMAccount(identifier);

                Logger.d("TalkManager.loginIM().onSuccess()  登录成功");

                EventProxy.notifyEvent(IEventConstant.EVENT_IM_LOGIN_SUCCESS);

                // The push-setting query that follows primes the cached state, because logout
                // reset it to -1.
                loginProcess = false;

                // 设置对应的离线推送token
                getOfflinePushSetting(null);   // 判断是否打开离线推送
                // 设置离线推送id和唯一标识
                TIMCallBack callBack = new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Logger.d("TalkManager.onError.setOfflinePushToken().onError()  离线推送设置 " + code + "    " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        Logger.d("TalkManager.onSuccess.setOfflinePushToken().onSuccess()  离线推送设置 ");
                    }
                };

                // Sends the device token with the numeric ID 3010 on Xiaomi devices or 3011 on
                // Huawei devices, chosen by a case-insensitive match on the manufacturer name. On
                // other brands no token is set. The token sent is whatever registerPush and the
                // push receivers have stored by now.
                String brand = Build.MANUFACTURER;
                if (brand.toLowerCase(Locale.ENGLISH).contains("xiaomi")) {
                    TIMOfflinePushToken token = new TIMOfflinePushToken(3010L, TalkManager.token);
                    TIMManager.getInstance().setOfflinePushToken(token, callBack);

                    Logger.d("TalkManager 离线推送设置  3010      " + TalkManager.token);
                } else if (brand.toLowerCase(Locale.ENGLISH).contains("huawei")) {
                    TIMOfflinePushToken token = new TIMOfflinePushToken(3011L, TalkManager.token);
                    TIMManager.getInstance().setOfflinePushToken(token, callBack);

                    Logger.d("TalkManager 离线推送设置  3011      " + TalkManager.token);
                }

                PushUtil.getInstance();
            }
        });
    }

    /**
     * 说明：注册离线推送
     */
    public static void registerPush() {
        // Registers with the vendor push service that matches the manufacturer; on other brands it
        // does nothing. The Huawei token result is only logged here.
        String brand = Build.MANUFACTURER;
        if (brand.toLowerCase(Locale.ENGLISH).contains("xiaomi")) {
            //小米 这里改为自己的appId和appKey
            MiPushClient.registerPush(BaseApplication.appContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        } else if (brand.toLowerCase(Locale.ENGLISH).contains("huawei")) {
            // 华为
            Logger.d("get token: begin");

            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int rtnCode, TokenResult tokenRes) {
                    Logger.d("get token: end" + rtnCode);
                }
            });

            HMSAgent.Push.enableReceiveNormalMsg(true);
            HMSAgent.Push.enableReceiveNotifyMsg(true);
        }
    }

    public static void setChatPresenter(ChatPresenter presenter) {
        chatPresenter = presenter;
    }

    public static ChatPresenter getChatPresenter() {
        return chatPresenter;
    }

    /**
     * Does nothing if no presenter is set, so views added before setChatPresenter are not kept.
     */
    public static void addChatView(IChatView chatView) {
        if (null != chatPresenter) {
            chatPresenter.addChatView(chatView);
        }
    }

    public static void removeChatView(IChatView chatView) {
        if (null != chatPresenter) {
            chatPresenter.removeChatView(chatView);
        }
    }

    /**
     * 获取当前未读数
     */
    public static long getUnreadNum() {
        // Unread count of the current presenter's conversation, capped at 99: 150 unread returns
        // 99, 42 returns 42. With no presenter or conversation it returns 0.
        long unReadNum = 0;
        if (null != chatPresenter && null != chatPresenter.getConversation()) {
            unReadNum = new TIMConversationExt(chatPresenter.getConversation()).getUnreadMessageNum();
            if (unReadNum > 99) {
                unReadNum = 99;
            }
        }
        return unReadNum;
    }

    /**
     * 获取当前未读数
     */
    public static long getUnreadNum(ChatPresenter presenter) {
        // Same 0 to 99 rule as getUnreadNum(), applied to the given presenter instead of the
        // stored one.
        long unReadNum = 0;
        if (null != presenter && null != presenter.getConversation()) {
            unReadNum = new TIMConversationExt(presenter.getConversation()).getUnreadMessageNum();
            if (unReadNum > 99) {
                unReadNum = 99;
            }
        }
        return unReadNum;
    }

    /**
     * 说明：是否已登录云通讯
     */
    public static boolean isLogin() {
        // Asks the SDK for its current login user rather than using the cached identifier, which
        // can be set while the SDK session is gone.
        return !TextUtils.isEmpty(TIMManager.getInstance().getLoginUser());
    }

    /**
     * 说明：  登录云通讯
     */
    public static void login() {
        // The checks run in this order: an app user must exist (user ID above 0), no login may be
        // in progress, and the SDK must not already be logged in. Any failure returns silently
        // without touching loginProcess.
        if (BaseUserInfo.getUserId() <= 0) {
            Logger.d("TalkManager.login   用户未登录星坛账号，停止登录云通讯");
            return;
        }

        if (loginProcess) {
            Logger.d("TalkManager.login   当前已经处于登录流程");
            return;
        }

        if (isLogin()) {
            Logger.d("TalkManager.login  当前已经登录");
            return;
        }

        // Set before the possible server request so a second call made while that request is
        // pending is rejected.
        loginProcess = true;

        // A null or empty identifier or signature triggers a server fetch; otherwise the cached
        // pair is reused directly.
        if (null == identifier || TextUtils.isEmpty(identifier) || null == userSig || TextUtils.isEmpty(userSig)) {
            // 获取最新用户登录信息
            new LoginData(null).tencentIMLogin(new LoginData.ILoginData() {
                @Override
                public void telCapture(boolean addMessage) {

                }

                @Override
                public void loginResultSuccess(int isFirstLogin, int isFirstEmailVerify, JSONObject userInfo, int signUpType) {
                    Logger.d("TalkManager.loginResultSuccess      获取腾讯登录信息成功");

                    // The identifier and signature come from the speakerId and imToken fields of
                    // the returned user info. loginIM clears loginProcess on every outcome, so
                    // this path does not clear it.
                    String identifier = JsonUtils.getString(userInfo, "speakerId");
                    String userSig = JsonUtils.getString(userInfo, "imToken");

                    loginIM(identifier, userSig);
                }

                @Override
                public void loginResultFail(int errno) {
                    // The flag must be cleared here because loginIM, which would normally clear
                    // it, is never reached.
                    loginProcess = false;

                    Logger.d("TalkManager.loginResultFail  获取腾讯登录信息失败");

                    EventProxy.notifyEvent(IEventConstant.EVENT_IM_LOGIN_FAIL, errno);
                }
            });
        } else {
            loginIM(identifier, userSig);
        }
    }

    /**
     * 说明：  登出操作
     */
    public static void logout() {
        setIdentifier("", "");
        AppUtils.setTIMAccount("");
        // Resets the push state to unknown, so the next getOfflinePushSetting call asks the server
        // for the new user's value.
        OfflinePushSetting = -1;   // 登出后推送也需要重新设置一下

        // Local state is cleared before the SDK logout starts, and the SDK result is ignored, so
        // isLogin may still report the old user until the SDK finishes.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Receives the newest local message of each conversation that has one.
     */
    public interface ITalkRecentMsg {
        void onResult(List<TIMMessage> messages);
    }

    /**
     * Asks each conversation for its newest local message and sends the collected list to
     * recentMsg when the callback for the last conversation in the list fires, whether that
     * callback succeeds or fails. With a null listener, a null list or an empty list, recentMsg is
     * never called.
     */
    private static void getMsg(final ITalkRecentMsg recentMsg) {
        if (null != recentMsg) {
            List<TIMConversation> list = TIMManagerExt.getInstance().getConversationList();
            if (null != list) {
                final int size = list.size();
                final List<TIMMessage> lastMsgList = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    final int index = i;
                    TIMConversation conversation = list.get(i);
                    TIMConversationExt ext = new TIMConversationExt(conversation);
                    // Asks for one message, with null as the last-message anchor, so the SDK
                    // starts from the newest local message.
                    ext.getLocalMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                        @Override
                        public void onError(int code, String desc) {
                            if (index == size - 1) {
                                recentMsg.onResult(lastMsgList);
                            }
                        }

                        @Override
                        public void onSuccess(List<TIMMessage> timMessages) {
                            System.out.print("TalkManager.onSuccess  获取到最近聊天记录");

                            if (CollectionUtils.isEmpty(timMessages)) {
                                Logger.d("------没有聊天");
                            } else {
                                // The message is inserted at the conversation's list index,
                                // bounded by the current list size because earlier conversations
                                // may have added nothing. For example, if conversation 0 was
                                // empty, conversation 1's message goes in at position 0, not 1.
                                TIMMessage last = timMessages.get(timMessages.size() - 1);
                                // 前面的会话可能没有消息，插入位置不能超过当前列表长度
                                lastMsgList.add(Math.min(index, lastMsgList.size()), last);
                                Logger.d(" 是否通知 " + (last.getRecvFlag() == TIMGroupReceiveMessageOpt.ReceiveAndNotify) +
                                        " ---- " + last.getElement(0).getType());
                            }

                            // The result is sent when the last index reports. Messages from
                            // conversations whose callbacks arrive after that are added to the
                            // list but are not reported again.
                            if (index == size - 1) {
                                recentMsg.onResult(lastMsgList);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 说明：获取本地最后一条消息
     */
    public static void getLocalMsg(final ITalkRecentMsg recentMsg) {
        // When the SDK is not logged in but an identifier is cached, storage for that identifier
        // is opened first, and the messages are read only if that succeeds. With no identifier
        // nothing happens and recentMsg is never called.
        if (isLogin()) {
            // 已登录
            getMsg(recentMsg);   // 获取
        } else {
            // 未登录

            if (TextUtils.isEmpty(identifier)) {
                // 腾讯通讯未登录
                Logger.d("TalkManager.getLocalMsg  没有登录成功，也没有拿到用户信息");
            } else {
                // 本地缓存账号初始化
                TIMManagerExt.getInstance().initStorage(identifier, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Logger.d("TalkManager.initStorage.onError  i = [" + code + "], s = [" + desc + "]");
                    }

                    @Override
                    public void onSuccess() {
                        Logger.d("TalkManager.initStorage.onSuccess");
                        getMsg(recentMsg);   // 获取
                    }
                });
            }
        }
    }

    /**
     * Sets both cached credentials together. Empty strings mark them as absent for login.
     */
    public static void setIdentifier(String identifier, String userSig) {
        TalkManager.identifier = identifier;
        TalkManager.userSig = userSig;
    }

    /**
     * 设置群消息提示状态
     *
     * @param notify true 不提示  false 提示
     */
    public static void setGroupMsgNotify(String groupId, boolean notify, TIMCallBack callBack) {
        // Changes the current user's own member settings in the group, using the cached identifier
        // as the member.
        TIMGroupManagerExt.ModifyMemberInfoParam param = new TIMGroupManagerExt.ModifyMemberInfoParam(groupId, identifier);
        // The flag is inverted: true selects receive-without-notify, and false selects
        // receive-and-notify.
        param.setReceiveMessageOpt(notify ? TIMGroupReceiveMessageOpt.ReceiveNotNotify : TIMGroupReceiveMessageOpt.ReceiveAndNotify);
        TIMGroupManagerExt.getInstance().modifyMemberInfo(param, callBack);
    }

    /**
     * 获取群消息提示状态
     */
    public static void getGroupMsgNotify(String groupId, TIMValueCallBack<TIMGroupSelfInfo> callBack) {
        // The returned self info carries the user's receive option for the group, which is the
        // value setGroupMsgNotify changes.
        TIMGroupManagerExt.getInstance().getSelfInfo(groupId, callBack);
    }
}
