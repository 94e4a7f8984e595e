/*
 * WeChat login and sharing through the open SDK. login and share register this instance with
 * WXEntryActivity and send a request to the WeChat app. The reply comes back through onNewIntent,
 * which sends auth replies to onAuthResp and all others to onShareResp. A granted code then goes
 * through two chained HTTP calls, token first and user info second, and each step saves its result
 * to the PREFERENCES_NAME preferences before the next. Failures and the final success are posted
 * to loginListener on the UI thread. sharePlatform carries the target of the latest share through
 * to its reply.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.dravoza.haochang.utils.JsonUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wu.main.tools.haochang.http.HttpConfig;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.log.LogFile;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformActionType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformLoginListener;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformUserInfo;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformUtilsBase;
import com.wu.main.wxapi.WXEntryActivity;

import java.io.File;

import org.json.JSONObject;

/**
 * 微信登录与分享。登录：微信授权返回 code，经 /sns/oauth2/access_token 换取 token，再由 /sns/userinfo
 * 获取用户信息。微信的结果经 WXEntryActivity 回到 onNewIntent。
 */
public class WeChat extends PlatformUtilsBase {
    /**
     * Used to create and register the SDK api. It is also sent with APP_SECRET in the
     * code-for-token request.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static final String HOST = "https://api.weixin.qq.com";
    /**
     * This scope is what lets the later /sns/userinfo call return the nickname, avatar and sex.
     */
    private static final String SCOPE = "snsapi_userinfo";

    /** WXEntryActivity 的登记键：授权、分享 */
    private static final String KEY_AUTHORIZATION = "1000004";
    private static final String KEY_SHARE = "1000005";

    /**
     * These token keys and the USER_* keys share one preferences file, and clear blanks both
     * groups in a single commit.
     */
    private static final String KEY_OPENID = "wechat_openid";
    private static final String KEY_ACCESS_TOKEN = "wechat_access_token";
    private static final String KEY_REFRESH_TOKEN = "wechat_refresh_token";
    private static final String KEY_EXPIRES_TIME = "wechat_expires_time";

    private static final String USER_PLATFORM = "wechat_user_platform";
    private static final String USER_UID = "wechat_user_uid";
    private static final String USER_NAME = "wechat_user_name";
    private static final String USER_AVATAR = "wechat_user_avatar";
    private static final String USER_GENDER = "wechat_user_gender";
    private static final String USER_UNIONID = "wechat_user_unionid";

    /**
     * Created once per instance. Every sendReq and handleIntent goes through it.
     */
    private final IWXAPI api;
    /**
     * Written in share and read in onShareResp; it starts as WECHAT.
     */
    private PlatformType sharePlatform = PlatformType.WECHAT;

    public WeChat(Activity activity) {
        super(activity);
        // The third argument asks the SDK to check the app's signature.
        api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
    }

    public void setLoginListener(PlatformLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public boolean isWeChatInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * Without WeChat installed the login is reported as a cancel with the unInstallApp type.
     */
    public void login() {
        if (!isWeChatInstalled()) {
            if (loginListener != null) {
                loginListener.loginCancel(PlatformActionType.unInstallApp.ordinal());
            }
            return;
        }
        // Registered before sendReq so that WXEntryActivity can hand WeChat's reply back to this
        // instance.
        WXEntryActivity.putFake(KEY_AUTHORIZATION, this);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        // state carries the send time in milliseconds; the reply path shown here does not compare
        // it.
        req.state = String.valueOf(System.currentTimeMillis());
        // The request goes to the WeChat app, and the result arrives later through onNewIntent.
        api.sendReq(req);
    }

    /**
     * 分享网页；timeline 为 true 时分享到朋友圈，否则分享给好友
     */
    public void shareWebURL(String url, String title, String content, Bitmap thumb, boolean timeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = content;
        // Without a thumb, the message is sent with no thumbnail.
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        share(message, timeline);
    }

    /**
     * 分享本地图片；withText 为 true 时带上标题与描述
     */
    public void shareImage(File image, String title, String content, boolean timeline, boolean withText) {
        // A null or missing file is reported to shareListener at once and nothing is sent. The
        // platform is picked the same way share picks it, with timeline giving WECHATFRIEND.
        if (image == null || !image.exists()) {
            if (shareListener != null) {
                shareListener.onShareError(timeline ? PlatformType.WECHATFRIEND : PlatformType.WECHAT, "image not found");
            }
            return;
        }
        WXImageObject imageObject = new WXImageObject();
        // The picture is passed by its file path rather than as bytes.
        imageObject.imagePath = image.getAbsolutePath();
        WXMediaMessage message = new WXMediaMessage(imageObject);
        if (withText) {
            message.title = title;
            message.description = content;
        }
        share(message, timeline);
    }

    private void share(WXMediaMessage message, boolean timeline) {
        // Set before sending so the reply is reported under the same platform. For example,
        // timeline true gives WECHATFRIEND with scene WXSceneTimeline, and false gives WECHAT with
        // WXSceneSession.
        sharePlatform = timeline ? PlatformType.WECHATFRIEND : PlatformType.WECHAT;
        WXEntryActivity.putFake(KEY_SHARE, this);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction is the send time in milliseconds.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * WXEntryActivity 收到微信的返回后调用
     */
    @Override
    public void onNewIntent(PlatformType type, final PlatformActionType actionType, Intent data) {
        // type and actionType are not used here; the SDK reads data and calls onResp with the
        // parsed reply.
        api.handleIntent(data, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                // Only a SendAuth.Resp counts as a login reply; every other response type is
                // handled as a share result.
                if (resp instanceof SendAuth.Resp) {
                    onAuthResp((SendAuth.Resp) resp);
                } else {
                    onShareResp(resp);
                }
            }
        });
    }

    private void onAuthResp(SendAuth.Resp resp) {
        // ERR_OK goes on to exchange the code for a token, and a user cancel goes to loginCancel.
        // Any other error code goes to loginError with the SDK's errStr.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            requestToken(resp.code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            if (loginListener != null) {
                loginListener.loginCancel(PlatformActionType.Authorization.ordinal());
            }
        } else if (loginListener != null) {
            loginListener.loginError(PlatformActionType.Authorization.ordinal(), resp.errStr);
        }
    }

    private void onShareResp(BaseResp resp) {
        // Without a share listener the reply is dropped.
        if (shareListener == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Reports the platform chosen in share, so the result matches the scene that was sent.
            shareListener.onSuccess(sharePlatform, mContext, sharePlatform.getPlatformName());
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            shareListener.onShareCancel(sharePlatform);
        } else {
            shareListener.onShareError(sharePlatform, resp.errStr);
        }
    }

    /**
     * code 换取 access_token；成功后保存 token 并获取用户信息
     */
    private void requestToken(String code) {
        // Each call builds its own executor. Params is an inner class, so it has to be created
        // through that executor instance.
        WechatExecutor executor = new WechatExecutor();
        WechatExecutor.Params params = executor.new Params();
        params.add("appid", APP_ID);
        params.add("secret", APP_SECRET);
        params.add("code", code);
        params.add("grant_type", "authorization_code");
        // A GET to /sns/oauth2/access_token with appid, secret, code and
        // grant_type=authorization_code. The reply text reaches onRequestSuccess or onRequestFail.
        executor.setHost(HttpConfig.signInHost(HOST)).setApi("/sns/oauth2/access_token").setMethodEnum(HttpMethodEnum.GET).setParams(params)
                .setRequestListener(new WechatExecutor.IWechatRequestListener() {
                    @Override
                    public void onRequestSuccess(String result) {
                        WeChatToken token = new WeChatToken(JsonUtils.getJSONObject(result));
                        // A reply with no expiry, or one that WeChatToken judges invalid, is an
                        // Authorization error, and the raw reply text becomes the message. The
                        // null check comes first so that writeAccessToken, which unboxes the
                        // expiry for putLong, never receives null.
                        if (token.getExpires_time() == null || !token.isSessionValid()) {
                            postLoginError(PlatformActionType.Authorization, result);
                            return;
                        }
                        // The token is saved before the user info call. That is why the failure
                        // branches in requestUserInfo clear storage again.
                        writeAccessToken(mContext, token);
                        requestUserInfo(token);
                    }

                    @Override
                    public void onRequestFail(String errorMsg) {
                        // A transport failure is reported under the same Authorization step, with
                        // the executor's message.
                        postLoginError(PlatformActionType.Authorization, errorMsg);
                    }
                }).execute();
    }

    private void requestUserInfo(final WeChatToken token) {
        WechatExecutor executor = new WechatExecutor();
        WechatExecutor.Params params = executor.new Params();
        // Uses the token just received, not the copy read back from preferences.
        params.add("access_token", token.getAccess_token());
        params.add("openid", token.getOpenid());
        executor.setHost(HttpConfig.signInHost(HOST)).setApi("/sns/userinfo").setMethodEnum(HttpMethodEnum.GET).setParams(params)
                .setRequestListener(new WechatExecutor.IWechatRequestListener() {
                    @Override
                    public void onRequestSuccess(String result) {
                        JSONObject object = JsonUtils.getJSONObject(result);
                        // A reply that does not parse, or parses but has no openid, counts as a
                        // failed user info step.
                        if (object == null || !object.has("openid")) {
                            // A failed user info step clears the stored token, so a half-finished
                            // login is not kept.
                            clear(mContext);
                            postLoginError(PlatformActionType.GetUserInfo, result);
                            return;
                        }
                        // The user is saved before loginComplete fires, so the listener can read
                        // it back with readUser.
                        writeUser(mContext, parseUserInfo(object));
                        // Success is posted to the UI thread like the error path, and it reports
                        // GetUserInfo as the finished step.
                        new Task(0, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int what, Object[] objects) {
                                if (loginListener != null) {
                                    loginListener.loginComplete(PlatformActionType.GetUserInfo.ordinal(), PlatformType.WECHAT);
                                }
                            }
                        }).postToUI();
                    }

                    @Override
                    public void onRequestFail(String errorMsg) {
                        clear(mContext);
                        postLoginError(PlatformActionType.GetUserInfo, errorMsg);
                    }
                }).execute();
    }

    /**
     * The executor answers on its worker thread; listeners are told on the UI thread.
     */
    private void postLoginError(final PlatformActionType actionType, final String msg) {
        // Every login error is also written to the log file together with its message.
        LogFile.writeLog("wechat login error " + msg);
        new Task(0, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] objects) {
                if (loginListener != null) {
                    // actionType.ordinal() tells the listener which step failed: Authorization or
                    // GetUserInfo.
                    loginListener.loginError(actionType.ordinal(), msg);
                }
            }
        }).postToUI();
    }

    /**
     * sex 1 is "m", 2 is "f", anything else "n". The user id is the openid.
     */
    private PlatformUserInfo parseUserInfo(JSONObject object) {
        PlatformUserInfo info = new PlatformUserInfo();
        info.setPlatformName(PlatformType.WECHAT.getPlatformName());
        info.setUserId(JsonUtils.getString(object, "openid"));
        info.setNickname(JsonUtils.getString(object, "nickname"));
        info.setAvatarUrl(JsonUtils.getString(object, "headimgurl"));
        int sex = JsonUtils.getInt(object, "sex");
        info.setGender(sex == 1 ? "m" : (sex == 2 ? "f" : "n"));
        info.setUnionid(JsonUtils.getString(object, "unionid"));
        return info;
    }

    @Override
    protected boolean writeAccessToken(Context context, Object obj) {
        // Only a WeChatToken is written. Anything else, or a null context, returns false without
        // touching storage.
        if (context == null || !(obj instanceof WeChatToken)) {
            return false;
        }
        WeChatToken token = (WeChatToken) obj;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_OPENID, token.getOpenid());
        editor.putString(KEY_ACCESS_TOKEN, token.getAccess_token());
        editor.putString(KEY_REFRESH_TOKEN, token.getRefresh_token());
        editor.putLong(KEY_EXPIRES_TIME, token.getExpires_time());
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    @Override
    protected Object readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // For a non-null context this always returns a token: missing keys give empty strings and
        // an expiry of 0, so a token that was never saved is still judged by isSessionValid.
        WeChatToken token = new WeChatToken();
        token.setOpenid(sp.getString(KEY_OPENID, ""));
        token.setAccess_token(sp.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefresh_token(sp.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpires_time(sp.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    @Override
    protected boolean isValid(Context context) {
        WeChatToken token = (WeChatToken) readAccessToken(context);
        // The null check only matters for a null context, because readAccessToken otherwise always
        // returns a token.
        return token != null && token.isSessionValid();
    }

    @Override
    protected boolean writeUser(Context context, PlatformUserInfo userInfo) {
        if (context == null || userInfo == null) {
            return false;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        // The platform name is always written as WECHAT's name, not taken from userInfo.
        editor.putString(USER_PLATFORM, PlatformType.WECHAT.getPlatformName());
        editor.putString(USER_UID, userInfo.getUserId());
        editor.putString(USER_NAME, userInfo.getNickname());
        editor.putString(USER_AVATAR, userInfo.getAvatarUrl());
        editor.putString(USER_GENDER, userInfo.getGender());
        editor.putString(USER_UNIONID, userInfo.getUnionid());
        return editor.commit();
    }

    @Override
    public PlatformUserInfo readUser(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        PlatformUserInfo userInfo = new PlatformUserInfo();
        // With nothing stored, this returns empty strings and gender "n" rather than null, for any
        // non-null context.
        userInfo.setPlatformName(PlatformType.WECHAT.getPlatformName());
        userInfo.setUserId(sp.getString(USER_UID, ""));
        userInfo.setNickname(sp.getString(USER_NAME, ""));
        userInfo.setAvatarUrl(sp.getString(USER_AVATAR, ""));
        userInfo.setGender(sp.getString(USER_GENDER, "n"));
        userInfo.setUnionid(sp.getString(USER_UNIONID, ""));
        return userInfo;
    }

    /**
     * Blanks the stored token and user; the expiry becomes -1 so the token reads as expired.
     */
    public static void clear(Context context) {
        // Static, so it can run without an instance; a null context does nothing.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_OPENID, "");
        editor.putString(KEY_ACCESS_TOKEN, "");
        editor.putString(KEY_REFRESH_TOKEN, "");
        editor.putLong(KEY_EXPIRES_TIME, -1);
        // The platform name stays WECHAT after clearing. Gender is written as "", so readUser then
        // returns "" instead of its default "n".
        editor.putString(USER_PLATFORM, PlatformType.WECHAT.getPlatformName());
        editor.putString(USER_UID, "");
        editor.putString(USER_NAME, "");
        editor.putString(USER_AVATAR, "");
        editor.putString(USER_GENDER, "");
        editor.putString(USER_UNIONID, "");
        editor.commit();
    }
}
