/*
 * Wraps the Weibo SDK for a host Activity to handle login, text and image posts, profile caching,
 * follow-list paging and URL shortening. Login is split in two steps: login(boolean) registers
 * this instance with ShareUiShell under a timestamp key and launches it, and onCreate with an
 * Authorization or AutoLogin action calls Login, which runs SsoHandler authorization on the shell.
 * onActivityResult passes the SSO result back to that handler. On success the token is stored, the
 * profile is fetched and cached, and the login or share listener is told the result. Share methods
 * check the stored token first, and when it has lapsed they park the post in tempLoginListener
 * until a share-driven login finishes.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.wu.main.app.base.BaseLocationInfo;
import com.wu.main.model.info.ShareInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.log.LogFile;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformActionType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformErrorType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformLoginListener;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformUserInfo;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformUtilsBase;
import com.wu.main.tools.thirdparty.qq_sina_wechat.openapi.StatusesAPI;
import com.wu.main.tools.thirdparty.qq_sina_wechat.openapi.UsersAPI;
import com.wu.main.tools.thirdparty.qq_sina_wechat.openapi.legacy.FriendshipsAPI;
import com.wu.main.tools.thirdparty.qq_sina_wechat.openapi.models.User;
import com.wu.main.tools.thirdparty.qq_sina_wechat.wechat.WechatExecutor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboUtils extends PlatformUtilsBase {
    /**
     * 微博开放平台分配的 APP_KEY
     */
    private static final String APP_KEY = "YOUR_SINA_APP_KEY";
    /**
     * 授权回调页
     */
    public static final String REDIRECT_URL = "http://www.app.example";

    /**
     * 授权 Scope，多个权限用逗号分隔
     */
    public static final String SCOPE =
            "friendships_groups_read,"
                    + "follow_app_official_microblog,"
                    + "upload_url_text";
    /**
     * Replaced on every Login call, so onActivityResult always feeds the most recent
     * authorization. It stays null until the first Login, and results that arrive before then are
     * ignored.
     */
    private SsoHandler handler;

    /**
     * Holds one deferred post from a share method that found no valid token. getUserInfo fires it
     * only after a forShare login whose profile response was non-empty. It is overwritten rather
     * than queued, so a second deferred share made before login completes replaces the first.
     */
    private PlatformLoginListener tempLoginListener;

    public enum ClientType {
        Client, All
    }

    /**
     * Token keys live in the "login_sdk" preferences file, and the expiry is an absolute time in
     * milliseconds.
     */
    private static final String KEY_UID = "sina_uid";
    private static final String KEY_ACCESS_TOKEN = "sina_access_token";
    private static final String KEY_EXPIRES_TIME = "sina_expires_time";

    /**
     * Profile keys are written by writeUser into the PREFERENCES_NAME file inherited from the base
     * class.
     */
    private static final String USER_PLATFORM = "sina_user_platform";
    private static final String USER_UID = "sina_user_uid";
    private static final String USER_NAME = "sina_user_name";
    private static final String USER_AVATAR = "sina_user_avatar";
    private static final String USER_GENDER = "sina_user_gender";

    @Override
    protected boolean writeAccessToken(Context mContext, Object obj) {
        // Only an Oauth2AccessToken is stored. A null context, a null object or any other type
        // returns false without writing. The result is that of the synchronous commit.
        if (mContext != null && obj != null && (obj instanceof Oauth2AccessToken)) {
            SharedPreferences pref = mContext.getSharedPreferences("login_sdk",
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(KEY_UID, ((Oauth2AccessToken) obj).getUid());
            editor.putString(KEY_ACCESS_TOKEN, ((Oauth2AccessToken) obj).getToken());
            editor.putLong(KEY_EXPIRES_TIME, ((Oauth2AccessToken) obj).getExpiresTime());
            return editor.commit();
        }
        return false;
    }

    @Override
    public Oauth2AccessToken readAccessToken(Context mContext) {
        if (mContext == null) {
            return null;
        }
        // For a non-null context this always returns a token object. Missing keys yield an empty
        // uid and token and an expiry of 0, so a device that has never logged in reads as expired.
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = mContext.getSharedPreferences("login_sdk",
                Context.MODE_APPEND);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        // 存储的是绝对过期时间
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    @Override
    protected boolean writeUser(Context context, PlatformUserInfo userInfo) {
        if (context != null && userInfo != null) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(USER_PLATFORM, "sina");
            editor.putString(USER_UID, userInfo.getUserId());
            editor.putString(USER_NAME, userInfo.getNickname());
            editor.putString(USER_AVATAR, userInfo.getAvatarUrl());
            editor.putString(USER_GENDER, userInfo.getGender());
            return editor.commit();
        }
        return false;
    }

    @Override
    public PlatformUserInfo readUser(Context context) {
        if (context == null) {
            return null;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        PlatformUserInfo userInfo = new PlatformUserInfo();
        userInfo.setPlatformName("sina");
        userInfo.setUserId(pref.getString(USER_UID, ""));
        userInfo.setNickname(pref.getString(USER_NAME, ""));
        userInfo.setAvatarUrl(pref.getString(USER_AVATAR, ""));
        // A missing gender falls back to "n", while the other fields fall back to empty strings.
        userInfo.setGender(pref.getString(USER_GENDER, "n"));

        return userInfo;
    }

    @Override
    public boolean isValid(Context mContext) {
        Oauth2AccessToken token = readAccessToken(mContext);
        // Both the SDK's own session check and an explicit expiry comparison must pass. For
        // example, an expiry of 0 (never stored) or -1 (after clear) is below the current time, so
        // the result is false.
        return token != null
                && token.isSessionValid()
                && token.getExpiresTime() >= System.currentTimeMillis();
    }

    /**
     * Clears the SDK's AccessTokenKeeper copy, then blanks this class's token keys in "login_sdk"
     * with the same editor, also writing blank profile fields there. The expiry of -1 makes
     * isValid, getUserInfo and getFriends treat the token as expired.
     */
    public static void clear(Context mContext) {
        if (mContext != null) {
            AccessTokenKeeper.clear(mContext.getApplicationContext());
            SharedPreferences pref = mContext.getSharedPreferences("login_sdk",
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(KEY_UID, "");
            editor.putString(KEY_ACCESS_TOKEN, "");
            editor.putLong(KEY_EXPIRES_TIME, -1);

            editor.putString(USER_PLATFORM, "sina");
            editor.putString(USER_UID, "");
            editor.putString(USER_NAME, "");
            editor.putString(USER_AVATAR, "");
            editor.putString(USER_GENDER, "");

            editor.commit();
        }
    }

    public SinaWeiboUtils(Activity activity) {
        super(activity);

        // 初始化微博的分享SDK
        AuthInfo authInfo = new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE);
        WbSdk.install(activity, authInfo);
    }

    public void setLoginListener(PlatformLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Shared by every direct post made through StatusesAPI. An exception's message goes to
     * onShareError, and any completion, whatever its body, counts as success.
     */
    private RequestListener shareRequestListener = new RequestListener() {
        @Override
        public void onWeiboException(WeiboException e) {
            LogFile.writeLog("---sina---share->" + e.getMessage());
            if (shareListener != null) {
                shareListener.onShareError(PlatformType.SINA, e.getMessage());
            }
        }

        @Override
        public void onComplete(String response) {
            if (shareListener != null) {
                shareListener.onSuccess(PlatformType.SINA, mContext, PlatformType.SINA.getPlatformName());
            }
        }
    };

    @Deprecated
    public void shareText(final String content) {
        // With no valid token the post is deferred and login(true) is started, so the post only
        // runs if the profile fetch after login succeeds. Otherwise it posts at once with empty
        // latitude and longitude. downloadImage also uses this as its text-only fallback.
        if (!isValid(mContext)) {
            tempLoginListener = new PlatformLoginListener() {
                @Override
                public void loginCancel(int action) {
                }

                @Override
                public void loginComplete(int action, PlatformType type) {
                    StatusesAPI api = new StatusesAPI(mContext, APP_KEY, readAccessToken(mContext));
                    api.update(content, "", "", shareRequestListener);
                }

                @Override
                public void loginError(int action, String message) {
                }
            };
            login(true);
        } else {
            StatusesAPI api = new StatusesAPI(mContext, APP_KEY, readAccessToken(mContext));
            api.update(content, "", "", shareRequestListener);
        }
    }

    private ShareInfo mShareInfo;

    /**
     * Unlike the deprecated overloads, this does no token check and hands the whole share to
     * ShareSinaShell. The timestamp is both the putFake key and the launch_time extra. If the
     * activity is gone, nothing is launched and no listener is called.
     */
    public void shareText(ShareInfo shareInfo) {
        mShareInfo = shareInfo;
        //【借壳】
        String time = String.valueOf(System.currentTimeMillis());
        ShareSinaShell.putFake(time, this);
        if (mActivity.get() != null) {
            Intent intent = new Intent(mActivity.get(), ShareSinaShell.class);
            intent.putExtra("launch_time", time);
            intent.putExtra("share_info", shareInfo);
            mActivity.get().startActivity(intent);
        }

    }

    @Deprecated
    public void shareTextWithLocalImage(final String content, String path) {
        // BitmapFactory.decodeFile returns null for an unreadable path, and that null is passed on
        // as the bitmap.
        shareTextWithLocalBitmap(content, BitmapFactory.decodeFile(path));
    }

    /**
     * Follows the same defer-or-post pattern as shareText(String), but uses StatusesAPI.share with
     * the bitmap.
     */
    private void shareTextWithLocalBitmap(final String content, final Bitmap bitmap) {
        if (!isValid(mContext)) {
            tempLoginListener = new PlatformLoginListener() {
                @Override
                public void loginCancel(int action) {
                }

                @Override
                public void loginComplete(int action, PlatformType type) {
                    StatusesAPI api = new StatusesAPI(mContext, APP_KEY, readAccessToken(mContext));
                    api.share(content, bitmap, shareRequestListener);
                }

                @Override
                public void loginError(int action, String message) {
                }
            };
            login(true);
        } else {
            StatusesAPI api = new StatusesAPI(mContext, APP_KEY, readAccessToken(mContext));
            api.share(content, bitmap, shareRequestListener);
        }
    }

    @Deprecated
    public void shareTextWithUrlImage(final String content, final String imageUrl) {
        downloadImage(content, imageUrl);
    }

    private void downloadImage(final String content, final String imageUrl) {
        // Runs on a background Task because it opens a network stream. An empty URL, or any
        // exception while fetching or posting, falls back to a text-only share of the same
        // content.
        new Task(1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] objArr) {
                // 下载缩略图
                if (!TextUtils.isEmpty(imageUrl)) {
                    try {
                        shareTextWithLocalBitmap(content, BitmapFactory.decodeStream(new URL(imageUrl).openStream()));
                    } catch (Exception e) {
                        shareText(content);
                    }
                } else {
                    shareText(content);
                }
            }
        }).postToBackground();

    }

    @Override
    public void onCreate(PlatformType platformType, PlatformActionType platformActionType) {
        super.onCreate(platformType, platformActionType);
        if (platformActionType == PlatformActionType.Authorization) {
            Login(false);
        } else if (platformActionType == PlatformActionType.AutoLogin) {
            Login(true);
        }
    }

    public void login() {
        login(false);
    }

    /**
     * The timestamp string is both the key given to putFake and the launch_time extra, so the
     * shell activity can be matched to this instance. forShare is passed on as the auto extra.
     */
    private void login(boolean forShare) {
        //【借壳】
        String time = String.valueOf(System.currentTimeMillis());
        // The instance must be registered before the activity starts so the shell can look it up
        // by the launch_time extra.
        ShareUiShell.putFake(time, this);

        Intent intent = new Intent(mContext, ShareUiShell.class);
        intent.putExtra("launch_time", time);
        intent.putExtra("login", true);
        intent.putExtra("auto", forShare);

        Activity activity = mActivity.get();
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
        } else {
            // When the activity is gone or finishing, the cancel goes to loginListener even if
            // forShare is true.
            if (loginListener != null) {
                loginListener.loginCancel(PlatformActionType.Authorization.ordinal());
            }
        }
    }

    /**
     * forShare is true when the login was started for a pending share: success then skips
     * loginComplete, and cancel or failure go to shareListener instead of loginListener. With
     * false, every outcome goes to loginListener.
     */
    private void Login(final boolean forShare) {
        // Without a shell there is nothing to authorize on. The error is always reported to
        // loginListener, whatever forShare is.
        if (shell == null) {
            if (loginListener != null) {
                loginListener.loginError(PlatformActionType.Authorization.ordinal(), "shell is null");
            }
            return;
        }

        handler = new SsoHandler(shell);
        handler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                // Each outcome finishes the shell first so the intermediate activity does not stay
                // on screen.
                if (shell != null && !shell.isFinishing()) {
                    shell.finish();
                }
                LogFile.writeLog("登陆授权成功 " + oauth2AccessToken.getUid());
                // The token must be saved before getUserInfo runs, because getUserInfo reads it
                // back from preferences instead of using this argument.
                writeAccessToken(mContext, oauth2AccessToken);
                // A plain login therefore reports loginComplete twice, first with the
                // Authorization ordinal here and then with the GetUserInfo ordinal once the
                // profile is cached.
                if (!forShare) {
                    if (loginListener != null) {
                        loginListener.loginComplete(PlatformActionType.Authorization.ordinal(), PlatformType.SINA);
                    }
                }
                getUserInfo(forShare);
            }

            @Override
            public void cancel() {
                if (shell != null && !shell.isFinishing()) {
                    shell.finish();
                }
                LogFile.writeLog("登陆 取消 ");
                if (forShare) {
                    if (shareListener != null) {
                        shareListener.onShareCancel(PlatformType.SINA);
                    }
                } else {
                    if (loginListener != null) {
                        loginListener.loginCancel(PlatformActionType.Authorization.ordinal());
                    }
                }
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                LogFile.writeLog(wbConnectErrorMessage.getErrorMessage());
                if (shell != null && !shell.isFinishing()) {
                    shell.finish();
                }
                if (forShare) {
                    if (shareListener != null) {
                        shareListener.onShareError(PlatformType.SINA, wbConnectErrorMessage.getErrorMessage());
                    }
                } else {
                    if (loginListener != null) {
                        loginListener.loginError(PlatformActionType.Authorization.ordinal(), wbConnectErrorMessage.getErrorMessage());
                    }
                }
            }
        });
    }

    private void getUserInfo(final boolean forShare) {
        final Oauth2AccessToken accessToken = readAccessToken(mContext);
        // Continues only if the stored expiry has not passed. Otherwise it returns with no
        // callback to any listener. The stored uid string is parsed as a long for the lookup.
        if (accessToken.getExpiresTime() >= System.currentTimeMillis()) {
            LogFile.writeLog("登陆成功， 准备获取用户信息 ");
            UsersAPI usersAPI = new UsersAPI(mContext, APP_KEY, accessToken);
            usersAPI.show(Long.parseLong(accessToken.getUid()), new RequestListener() {
                @Override
                public void onComplete(String response) {
                    LogFile.writeLog("获取信息成功 " + response);
                    // An empty response is reported as "result null" to the share or login
                    // listener, depending on forShare.
                    if (!TextUtils.isEmpty(response)) {
                        boolean save_info;
                        if (forShare) {
                            // The profile is cached before the deferred post runs, and the post
                            // runs whether or not the write succeeded.
                            save_info = writeUser(mContext, parseUserinfo(User.parse(response)));
                            LogFile.writeLog("缓存个人用户信息   " + save_info);
                            if (tempLoginListener != null) {
                                tempLoginListener.loginComplete(PlatformActionType.GetUserInfo.ordinal(), PlatformType.SINA);
                            }
                        } else {
                            save_info = writeUser(mContext, parseUserinfo(User.parse(response)));
                            LogFile.writeLog("缓存个人用户信息   " + save_info);
                            if (loginListener != null) {
                                loginListener.loginComplete(PlatformActionType.GetUserInfo.ordinal(), PlatformType.SINA);
                            }
                        }
                    } else {
                        if (forShare) {
                            if (shareListener != null) {
                                shareListener.onShareError(PlatformType.SINA, "result null");
                            }
                        } else {
                            if (loginListener != null) {
                                loginListener.loginError(PlatformActionType.GetUserInfo.ordinal(), "result null");
                            }
                        }
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    LogFile.writeLog(e.getMessage());
                    // Any API error wipes the stored token and profile, so the next isValid check
                    // fails and a new login is needed.
                    clear(mContext);

                    if (forShare) {
                        if (shareListener != null) {
                            shareListener.onShareError(PlatformType.SINA, e.getMessage());
                        }
                    } else {
                        if (loginListener != null) {
                            loginListener.loginError(PlatformActionType.GetUserInfo.ordinal(), e.getMessage());
                        }
                    }
                }
            });
        }
    }

    public void getFriends(int count, int cursor, final ISinaFollowList followList) {
        LogFile.writeLog("--->获取关注列表   " + count + "        " + cursor);
        Oauth2AccessToken accessToken = readAccessToken(mContext);
        // An expired or missing token returns silently, and followList is never called in that
        // case.
        if (accessToken == null || accessToken.getExpiresTime() < System.currentTimeMillis()) {
            return;
        }

        FriendshipsAPI friend = new FriendshipsAPI(mContext, APP_KEY, accessToken);
        friend.friends(Long.parseLong(accessToken.getUid()), count, cursor, false, new RequestListener() {
            @Override
            public void onComplete(String response) {
                // The response is parsed twice: once for the users array and again for
                // next_cursor. The list stays null when the array is absent or empty, and entries
                // that fail to parse are skipped.
                JSONObject jsonObject = JsonUtils.getJSONObject(response);
                JSONArray array = JsonUtils.getJSONArray(jsonObject, "users");
                List<User> list = null;
                if (array != null && array.length() > 0) {
                    list = new ArrayList<User>();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            list.add(User.parse(array.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (followList != null) {
                    followList.onGetUserFollowComplete(JsonUtils.getInt(JsonUtils.getJSONObject(response), "next_cursor"), list);
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                // Stored credentials are cleared on any failure. The exception message is parsed
                // as JSON: error_code 10006 maps to NOT_AUTHORISED, and every other code or an
                // unparsable message maps to UNKNOWN.
                clear(mContext);
                PlatformErrorType errorType = PlatformErrorType.UNKNOWN;
                if (e != null) {
                    String msg = e.getMessage();
                    JSONObject object = JsonUtils.getJSONObject(msg);
                    int err_code = JsonUtils.getInt(object, "error_code");
                    if (err_code == 10006) {
                        errorType = PlatformErrorType.NOT_AUTHORISED;
                    }
                }
                if (followList != null) {
                    followList.onGetUserFollowFail(errorType);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (handler != null) {
            // Completes the SsoHandler authorization started in Login. Without this forward, none
            // of the WbAuthListener callbacks would fire for the SSO flow.
            handler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * A null context or empty URL fails at once with "error params". Otherwise it sends a GET to
     * the shorten endpoint with the app key as source and the long URL as url_long, and the
     * listener receives the executor's result.
     */
    public static void getShort(Context context, String longUrl, WechatExecutor.IWechatRequestListener listener) {
        if (context == null || TextUtils.isEmpty(longUrl)) {
            if (listener != null) {
                listener.onRequestFail("error params");
            }
            return;
        }

        WechatExecutor executor = new WechatExecutor();
        WechatExecutor.Params params = executor.new Params();
        params.add("source", APP_KEY);
        params.add("url_long", longUrl);

        executor.setMethodEnum(HttpMethodEnum.GET)
                .setHost("http://api.t.sina.com.cn/short_url/shorten.json")
                .setParams(params)
                .setRequestListener(listener).execute();
    }

    private PlatformUserInfo parseUserinfo(User user) {
        PlatformUserInfo info = new PlatformUserInfo();
        if (user != null) {
            info.setPlatformName("sina");
            info.setNickname(user.screen_name);
            info.setGender(user.gender);
            // Prefers avatar_hd and falls back to avatar_large when it is empty. A null user
            // yields an info object with every field unset, including the platform name.
            info.setAvatarUrl(TextUtils.isEmpty(user.avatar_hd) ? user.avatar_large : user.avatar_hd);
            info.setUserId(user.idstr);
        }
        return info;
    }

    /**
     * Callback for getFriends: the complete case gives the cursor for the next page and the parsed
     * users, or null when there are none. The fail case gives the mapped error type.
     */
    public interface ISinaFollowList {
        void onGetUserFollowComplete(int next_cursor, List<User> users);

        void onGetUserFollowFail(PlatformErrorType errorType);
    }

    public void update(Context context, String content, RequestListener listener) {
        // The post is geotagged with the values from BaseLocationInfo. The token is read from the
        // given context without a validity check, and the caller's listener receives the raw
        // result.
        String latitude = BaseLocationInfo.getLatitude();
        String longitude = BaseLocationInfo.getLongitude();
        Oauth2AccessToken accessToken = readAccessToken(context);
        StatusesAPI statusesAPI = new StatusesAPI(context, SinaWeiboUtils.APP_KEY, accessToken);
        statusesAPI.update(content, latitude, longitude, listener);
    }
}
