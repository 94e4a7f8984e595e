/*
 * Wraps the account HTTP calls (phone captcha and login, email login and registration, third-party
 * login, logout, the IM credential fetch, and reading and writing remark names) in one object
 * built around a Context. Each method configures an HttpRequestBuilder, starts it, and turns the
 * asynchronous success or error into a callback. The phone, email, third-party and new-account
 * registration paths all end in loginModule, which stores the session for initialized accounts and
 * then reports to the single ILoginData listener held in a field. That listener can be set or
 * replaced at any time with setLoginListener, and it may be null because every callback checks it
 * first.
 */
package com.wu.main.model.data.login;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.controller.activities.login.LoginActivity;
import com.wu.main.model.data.PushData;
import com.wu.main.model.data.RemindData;
import com.wu.main.model.data.talk.single.NetEaseManager;
import com.wu.main.model.info.user.AnnotationNameInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.http.HttpError;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.thirdparty.im.TalkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录
 *
 */
public class LoginData {

    /**
     * Distinct codes passed back as loginType so the listener can tell which login path succeeded;
     * otherLogin passes 0 when the provider string matches none of them.
     */
    public static final int PHONE_LOGIN = 4096; //手机号登录
    public static final int EMAIL_LOGIN = 4097; // 邮箱登录
    public static final int QQ_LOGIN = 4098; //QQ登录
    public static final int SINA_LOGIN = 4099; //新浪登录
    public static final int WINCHAT_LOGIN = 4100; //微信登录

    /**
     * Used to build most requests and, in emailRegister, cast to BaseActivity, so callers of that
     * method must pass an activity of that type.
     */
    private Context context;
    /**
     * Receives the results of the captcha, login and registration calls; tencentIMLogin ignores it
     * in favour of its own parameter.
     */
    private ILoginData loginListener;

    /**
     * The callback contract for login flows. Success carries the raw response and two 0/1 flags
     * read from its "user" object, while failure carries only the error number from the request
     * layer.
     */
    public interface ILoginData {
        /**
         * 登录结果 成功
         *
         * @param isInitialized 是否初始化
         * @param emailVerified 邮箱是否已验证
         * @param data          登录成功返回的数据
         * @param loginType     登录的类型，如 {@link LoginData#PHONE_LOGIN}、{@link LoginData#EMAIL_LOGIN}
         */
        void loginResultSuccess(int isInitialized, int emailVerified, JSONObject data, int loginType);

        /**
         * 登录结果 失败
         *
         * @param errno 错误码
         */
        void loginResultFail(int errno);

        /**
         * 电话登录 获取验证码结果
         *
         * @param successFlag true 成功  false 失败
         */
        void telCapture(boolean successFlag);

    }

    /**
     * Returns this so construction and listener setup can be chained in one expression.
     */
    public  LoginData setLoginListener(ILoginData listener) {
        this.loginListener = listener;
        return this;
    }


    public LoginData(Context context) {
        this.context = context;
    }

    /**
     * 电话登录 获取验证码
     */
    public void getTelCaptcha(String telph) {
        // Sends the phone number as a GET parameter with the default loading indicator. Only a
        // true or false result reaches the listener; the response body and error details are
        // dropped.
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.TELPHONE_CAPTCHA).param("telphone", telph).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                if (loginListener != null) {
                    loginListener.telCapture(true);
                }
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errorMessage, boolean isHandler) {
                if (loginListener != null) {
                    loginListener.telCapture(false);
                }
            }
        }).build().execute();
    }

    /**
     * 电话号码登录
     */
    public void telLogin(String telph, String captcha) {
        // Both values go into the POST body. The captcha is expected to come from a prior
        // getTelCaptcha round trip, though nothing here enforces that order.
        HashMap<String, String> param = new HashMap<>(2);
        param.put("telphone", telph);
        param.put("captcha", captcha);
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST).interfaceName(ApiConfig.TELPHONE).param(param).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                // Passes PHONE_LOGIN so the shared session setup can report which flow completed.
                loginModule(jsonObject, PHONE_LOGIN);
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errorMessage, boolean isHandler) {
                if (loginListener != null) {
                    loginListener.loginResultFail(errno);
                }
            }
        }).build().execute();
    }

    /**
     * 第三方登录
     *
     * @param provider 平台名称（qq、sina、weixin）
     */
    public void otherLogin(final String provider, String oauthUid, String nickname, String unionid) {
        // nickname is sent even when empty. unionid is added only when non-empty, so the server
        // receives no unionid key at all rather than a blank one.
        HashMap<String, String> param = new HashMap<>(2);
        param.put("provider", provider);
        param.put("oauthUid", oauthUid);
        param.put("nickname", nickname);
        if (!TextUtils.isEmpty(unionid)) {
            param.put("unionid", unionid);
        }
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST).interfaceName(ApiConfig.OAUTH).param(param).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                // Maps the provider string back to a login code. For example, "weixin" gives
                // WINCHAT_LOGIN (4100), while an unknown value such as "facebook" leaves 0, and
                // loginModule still runs with that 0.
                int loginType = 0;
                if ("qq".equals(provider)) {
                    loginType = QQ_LOGIN;
                } else if ("sina".equals(provider)) {
                    loginType = SINA_LOGIN;
                } else if ("weixin".equals(provider)) {
                    loginType = WINCHAT_LOGIN;
                }
                loginModule(jsonObject, loginType);
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errorMessage, boolean isHandler) {
                if (loginListener != null) {
                    loginListener.loginResultFail(errno);
                }
            }
        }).build().execute();
    }

    /**
     * 邮箱登录
     *
     * @param email    邮箱
     * @param password 密码
     */
    public void loginEmail(String email, String password) {
        // The credentials are attached through param(paramMap) later in the chain, after the
        // listeners; builder call order does not matter as long as build() comes last.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("email", email);
        paramMap.put("password", password);
        new HttpRequestBuilder(context).interfaceName(ApiConfig.EMAIL_LOGIN).httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                loginModule(jsonObject, EMAIL_LOGIN);
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errorMessage, boolean isHandler) {
                if (loginListener != null) {
                    loginListener.loginResultFail(errno);
                }
            }
        }).param(paramMap).filterErrorCode(HttpError.HTTP_REQUEST_CONTENT_EMAIL_NOT_VERIFY).build().execute();
    }

    /**
     * 邮箱注册
     *
     * @param email    邮箱
     * @param password 密码
     */
    public void emailRegister(String email, String password) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("email", email);
        paramMap.put("password", password);
        new HttpRequestBuilder(context).interfaceName(ApiConfig.EMAIL_REGISTER).httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                // A "newbie" value of 1 means the account was just created, so the response is
                // treated as a finished email login. Any other value, including a missing field
                // that getInt reads as something other than 1, means the email already belongs to
                // an account.
                int newbie = JsonUtils.getInt(jsonObject, "newbie");
                if (newbie == 1) {
                    loginModule(jsonObject, EMAIL_LOGIN);
                } else {
                    // In the existing-account branch no listener callback fires; the user only
                    // sees this confirm dialog. Choosing login finishes the hosting activity, and
                    // cancelling does nothing.
                    new JiaoChangDialog.Builder(context).cancelable(true).titleName("星坛通行证").contentName("该邮箱已注册星坛通行证，是否登录？").btnPositiveText(R.string.login).btnNegativeText(R.string.cancel).onCustomDialogListener(new JiaoChangDialog.Builder.OnCustomDialogListener() {
                        @Override
                        public void onOkClick() {
                            ((BaseActivity) context).finish();
                        }

                        @Override
                        public void onCancelClick() {
                        }

                        @Override
                        public void onOnlyCancelClick() {
                        }
                    }).dialogEnum(JiaoChangDialog.DialogEnum.APP_LIST).build().show();
                }
            }
        }).param(paramMap).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errorMessage, boolean isHandler) {
                if (loginListener != null) {
                    loginListener.loginResultFail(errno);
                }
            }
        }).build().execute();
    }

    /**
     * @param loginData 用户登录成功 获取的数据
     */
    private void loginModule(JSONObject loginData, int loginType) {
        //登录成功用户的信息
        JSONObject user = JsonUtils.getJSONObject(loginData, "user");
        //是否初始化
        int isInitialized = JsonUtils.getInt(user, "isInitialized");
        // Token, saved profile, push binding and both chat logins happen only for initialized
        // accounts. For an uninitialized one (isInitialized 0), nothing is stored, yet the
        // listener is still told the login succeeded, with isInitialized 0 so it can route the
        // user accordingly.
        if (1 == isInitialized) { // 1 已经初始化
            //取得令牌
            UserInfoUtils.updateToken(JsonUtils.getString(loginData, "authorizeToken"), true);
            //保存用户信息
            UserInfoUtils.saveLoginInfo(loginData);
            //绑定推送
            new PushData().bindPush();
            //登录聊天
            TalkManager.login();
            //登陆网易聊天
            NetEaseManager.login();
        }
        //邮箱是否已验证
        int emailVerified = JsonUtils.getInt(user, "emailVerified");

        // Called after the session is stored, so listener code for an initialized account already
        // sees the saved token and user info.
        if (loginListener != null) {
            loginListener.loginResultSuccess(isInitialized, emailVerified, loginData, loginType);
        }
        //请求提醒数据
        new RemindData().requestRemind(context, null);
    }

    /***********************************登出**********************************************/
    public void loginOut(final Context mContext) {
        // Uses the mContext argument instead of the field. The DELETE is sent with an empty
        // parameter map and has no failure listener here, so the local teardown below runs only
        // when the server confirms.
        new HttpRequestBuilder(mContext).interfaceName(ApiConfig.LOGIN_OUT).httpMethodEnum(HttpMethodEnum.DELETE).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                // Teardown order: close any open dialog, blank the token, clear the stored user,
                // tell the home page to finish through the event bus, then open the login screen
                // and finish the calling activity, which must be a BaseActivity.
                JiaoChangDialog.closeDialog();
                UserInfoUtils.updateToken("", true);
                UserInfoUtils.clearUser();
                EventProxy.notifyEvent(IEventConstant.EVENT_HOME_PAGE_FINISH);
                LoginActivity.open(mContext);
                ((BaseActivity) mContext).finish();
            }
        }).param(new HashMap<String, String>()).build().execute();
    }

    // -----------------腾讯聊天登录----------------------------------------
    public void tencentIMLogin(final ILoginData loginListener) {
        System.out.println("LoginData.tencentIMLogin");
        // Uses the application context and HTTP_LOADING_NONE, so it can run without a foreground
        // activity and shows no loading indicator.
        new HttpRequestBuilder(BaseApplication.appContext)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.TENCENT_IM_INFO)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (loginListener != null) {
                            // The IM credential response is sent through the login callback with 0
                            // for isInitialized, emailVerified and loginType. Receivers must read
                            // jsonObject itself and not treat those zeros as login state.
                            loginListener.loginResultSuccess(0, 0, jsonObject, 0);
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errorMessage, boolean isHandler) {
                        if (loginListener != null) {
                            loginListener.loginResultFail(errno);
                        }
                    }
                }).build().execute();

    }



    // ---------------备注名称----------------------------
    public interface IOnWorkshopSettingListener {
        void onSuccess();

        void onError(int errno, String errorMessage, boolean isHandler);
    }

    /**
     * 修改用户备注名称
     *
     * @param userId         用户Id
     * @param annotationName 备注名称
     * @param listener       回调
     */
    public void putAnnotationName(final Integer userId, final String annotationName, final IOnWorkshopSettingListener listener) {
        // Empty values are left out instead of sent blank: a null userId omits "userId", and a
        // null or empty name omits "annotationName".
        HashMap<String, String> param = new HashMap<>();
        if (null != userId) {
            param.put("userId", String.valueOf(userId));
        }
        if (!TextUtils.isEmpty(annotationName)) {
            param.put("annotationName", annotationName);
        }

        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.PUT).interfaceName(ApiConfig.ACCOUNT_ANNOTATIONNAME).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).param(param).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                // On success the local cache is updated from the method's own arguments, not from
                // the response. A call with userId 7 and name "Bob" therefore stores exactly 7 and
                // "Bob", and stores null fields when those arguments were left out of the request.
                AnnotationNameInfo info = new AnnotationNameInfo();
                info.setUserId(userId);
                info.setAnnotationName(annotationName);
                BaseUserInfo.getUserInfo().addAnnotationName(info);
                if (null != listener)
                    listener.onSuccess();
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errorMessage, boolean isHandler) {
                if (null != listener)
                    listener.onError(errno, errorMessage, isHandler);
            }
        }).setShowDefaultNetUnavailableDialog(true).build().execute();
    }

    /**
     * 获取备注名称列表
     */
    public void getAnnotationName(final IOnAnnotationnameListener listener) {
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.ACCOUNT_ANNOTATIONNAME).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                // The list is built only when there is a listener to receive it; with a null
                // listener the response is ignored.
                if (null != listener) {
                    List<AnnotationNameInfo> list = new ArrayList<>();
                    // The list field is read as a string and then parsed into a JSONArray. A
                    // missing field, an unparsable value or an empty array all lead to an empty
                    // list.
                    JSONArray jsonArray = JsonUtils.getJSONArray(JsonUtils.getString(jsonObject, "annotationNameList"));
                    if (null != jsonArray && jsonArray.length() > 0) {
                        int length = jsonArray.length();
                        // Each element is converted to an AnnotationNameInfo in server order. The
                        // result is passed to onSuccess even when empty, so callers get a list
                        // rather than an error when the account has no remarks.
                        for (int i = 0; i < length; i++) {
                            JSONObject json = (JSONObject) jsonArray.opt(i);
                            AnnotationNameInfo info = new AnnotationNameInfo(json);
                            list.add(info);
                        }
                    }
                    listener.onSuccess(list);
                }
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errorMessage, boolean isHandler) {
                if (null != listener)
                    listener.onError(errno, errorMessage, isHandler);
            }
        }).setShowDefaultNetUnavailableDialog(true).build().execute();
    }

    /**
     * Result callback for getAnnotationName. Success carries the parsed list, which is never null,
     * and onError mirrors the request layer's error values.
     */
    public interface IOnAnnotationnameListener {

        void onSuccess(List<AnnotationNameInfo> list);

        void onError(int errno, String errorMessage, boolean isHandler);

    }
}
