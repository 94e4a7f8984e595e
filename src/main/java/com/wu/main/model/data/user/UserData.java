/*
 * Wraps the app's user-account HTTP calls: profile update and lookup, email and phone binding,
 * password reset and change, notification settings, blacklist, follow and fan lists, and
 * third-party platform binding. Each public request method fills a HashMap of string parameters,
 * sets up an HttpRequestBuilder with an endpoint from ApiConfig, an HTTP verb, a loading mode and
 * success and failure callbacks, then calls build().execute(). Results reach the caller only
 * through listener callbacks; five listener types are stored in fields through chainable setters,
 * and the rest are passed in with each call. For specific error codes, also passed to
 * filterErrorCode, some failure handlers show a dialog before notifying the listener.
 * upDateUserInfo and getUserInfo also write to the local user cache through UserInfoUtils.
 */
package com.wu.main.model.data.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.model.data.PushData;
import com.wu.main.model.info.setting.BlackListInfo;
import com.wu.main.model.info.user.AccountInfo;
import com.wu.main.model.info.user.FollowInfo;
import com.wu.main.model.info.user.UserInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.file.upload.FileUploadManger;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FilePicture;
import com.wu.main.tools.haochang.file.upload.upload.BucketEnum;
import com.wu.main.tools.haochang.http.HttpError;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestFailedListener;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestSucessListener;
import com.wu.main.tools.thirdparty.baidu.LocationDataInfo;
import com.wu.main.tools.thirdparty.baidu.LocationManager;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformUserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与用户信息有关的网络请求
 *
 */
public class UserData {

    /**
     * Used only by upDateUserInfo's callbacks. It stays null until setUpdateInfoListener is
     * called, and both callbacks check for null, so an update sent without a listener still saves
     * the cache and fires the update event.
     */
    private IUpdateUserInfoListener mUpdateInfoListener;
    /**
     * Read by getEmailCaptcha's handlers when the response arrives, not when the request starts. A
     * listener set after the call but before the reply therefore still receives the result, and
     * replacing it redirects a pending reply.
     */
    private IEmailCaptchaListener mEmailCaptchaListener;
    /**
     * Target of both outcomes of resetEmailPassword; while it is null both outcomes are dropped
     * without notice.
     */
    private IResetEmailPasswordListener mResetEmailPasswordListener;
    /**
     * Receives getAccountInfo results, either the parsed AccountInfo or a failure signal; set
     * through setAccountInfoListener.
     */
    private IAccountListener mAccountListener;
    /**
     * Used only by sendCaptcha, which registers a success handler alone, so this listener is never
     * told about a failed request.
     */
    private ICaptchaListener mCaptchaListener;


    /**
     * The context is handed to every HttpRequestBuilder and to every dialog this class builds,
     * including dialogs built inside callbacks that run after the calling method has returned.
     */
    public UserData(Context context) {
        mContext = context;
    }

    /**
     * Assigned once in the constructor and never replaced, so every request and dialog from one
     * instance shares the same context.
     */
    private Context mContext;

    /**
     * 更新用户信息
     */
    public interface IUpdateUserInfoListener {
        /**
         * Receives the raw server response after it has already been saved as login info and the
         * update event has fired.
         */
        void onSuccess(JSONObject response);

        /**
         * Called with no detail; the HTTP code and response text given to the failure handler are
         * not passed on.
         */
        void onFailed();
    }

    /**
     * Returns this so calls chain, e.g. new
     * UserData(ctx).setUpdateInfoListener(l).upDateUserInfo(...).
     */
    public UserData setUpdateInfoListener(IUpdateUserInfoListener updateInfoListener) {
        mUpdateInfoListener = updateInfoListener;
        return this;
    }

    public interface IEmailCaptchaListener {
        /**
         * A success always arrives as (true, 0); a failure arrives as (false, code), where code is
         * the httpResponseCode the failure handler received.
         */
        void onResult(boolean isSuccess, int errorNo);
    }

    /**
     * Chainable like the other setters; the stored listener is read later, when getEmailCaptcha's
     * response comes back.
     */
    public UserData setEmailCaptchaListener(IEmailCaptchaListener emailCaptchaListener) {
        mEmailCaptchaListener = emailCaptchaListener;
        return this;
    }

    /**
     * 上传头像
     *
     * @param path 头像路径
     */
    public void uploadAvatar(String path, OnUploadListener upLoadListener) {

        // The loading dialog is configured as not cancelable and is shown before the upload is
        // handed off.
        JiaoChangDialog dialog = new JiaoChangDialog.Builder(mContext)
                .dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
                .cancelable(false)
                .build();

        dialog.show();

        // The file at path is wrapped in a FilePicture aimed at the avatar bucket; progress and
        // results go to upLoadListener, not to any listener field of this class.
        FileUploadManger.getIns()
                .uploadAvatar(mContext, upLoadListener, new FilePicture(path, BucketEnum.AVATAR.getBucket()));


    }

    /**
     * 更新用户信息
     *
     * @param avatarId 头像ID
     * @param gender   性别
     * @param nickname 昵称
     * @param city     城市
     * @param province 省份
     */
    public void upDateUserInfo(String avatarId, String gender
            , String nickname, String city, String province
            , String token, final boolean isLogin) {
        // Each argument goes into the map unchanged; HashMap accepts null values, so a null
        // argument reaches the builder as a null entry.
        HashMap<String, String> param = new HashMap<>();
        param.put("avatarId", avatarId);
        param.put("gender", gender);
        param.put("nickname", nickname);
        param.put("city", city);
        param.put("province", province);

        // The location is read from the shared LocationManager at call time. When no location is
        // available, both coordinates are sent as "0".
        LocationDataInfo locationDataInfo = LocationManager.getInstance().get();
        // String concatenation with a double gives Java's double text, e.g. a latitude of 31.5 is
        // sent as "31.5".
        param.put("latitude", locationDataInfo == null ? "0" : "" + locationDataInfo.getLatitude());
        param.put("longitude", locationDataInfo == null ? "0" : "" + locationDataInfo.getLongitude());

        // PUT on USER_INFO; getUserInfo uses GET on the same endpoint. This is the one request in
        // the class that attaches a caller-supplied token through setToken.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.USER_INFO)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .setToken(token)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    // Success runs in a fixed order: update the stored token with the flag true,
                    // save the response as login info, broadcast EVENT_UPDATE_USER_INFO, bind push
                    // only when isLogin is true, then call the listener. Both cache writes finish
                    // before the event and the callback run. The token written back is
                    // BaseUserInfo.getToken(), not the token argument of this method.
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        // 更新缓存
                        UserInfoUtils.updateToken(BaseUserInfo.getToken(), true);
                        UserInfoUtils.saveLoginInfo(response);

                        // Subscribers registered with EventProxy learn of the change here, whether
                        // or not mUpdateInfoListener is set.
                        EventProxy.notifyEvent(IEventConstant.EVENT_UPDATE_USER_INFO);

                        // isLogin is final so the anonymous callback can read it; push binding
                        // happens only after the new profile has been saved.
                        if (isLogin) {
                            new PushData().bindPush();
                        }
                        if (mUpdateInfoListener != null) {
                            mUpdateInfoListener.onSuccess(response);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        // On failure nothing is written to the cache and no event fires; only the
                        // listener, if set, is told.
                        if (mUpdateInfoListener != null) {
                            mUpdateInfoListener.onFailed();
                        }
                    }
                })
                .param(param)
                .filterErrorCode()
                .build()
                .execute();
    }

    /**
     * 获得邮箱验证码
     *
     * @param email
     */
    public void getEmailCaptcha(String email) {
        // The address is sent unchanged under the key "email".
        HashMap<String, String> param = new HashMap<>();
        param.put("email", email);
        // GET on EMAIL_CAPTCHA. The code passed to filterErrorCode below,
        // HTTP_REQUEST_CONTENT_EMAIL_NOT_VERIFY, is one of the codes that can reach the listener
        // as errorNo.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.EMAIL_CAPTCHA)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        // The response body is not read; a success is reported only as (true, 0).
                        if (mEmailCaptchaListener != null) {
                            mEmailCaptchaListener.onResult(true, 0);
                        }
                    }
                })
                .param(param)
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        if (mEmailCaptchaListener != null) {
                            // The raw code is passed through so the caller can branch on it, for
                            // example when it equals HTTP_REQUEST_CONTENT_EMAIL_NOT_VERIFY.
                            mEmailCaptchaListener.onResult(false, httpResponseCode);
                        }
                    }
                })
                .filterErrorCode(HttpError.HTTP_REQUEST_CONTENT_EMAIL_NOT_VERIFY)
                .build()
                .execute();
    }

    /**
     * 重置邮箱重置密码网络接口监听
     */
    public interface IResetEmailPasswordListener {
        /**
         * Called with no data; the response body is not read.
         */
        void onSuccess();

        /**
         * Called with no code or message, so the caller cannot tell why the reset failed.
         */
        void onFailed();
    }

    /**
     * 注册网络请求监听器
     *
     * @param resetEmailPasswordListener
     * @return
     */
    public UserData setResetEmailPasswordListener(IResetEmailPasswordListener resetEmailPasswordListener) {
        // Chainable; the listener is read when resetEmailPassword's response comes back.
        mResetEmailPasswordListener = resetEmailPasswordListener;
        return this;
    }

    /**
     * 重置虾米密码
     *
     * @param email
     * @param captcha
     * @param password
     */
    public void resetEmailPassword(String email, String captcha, String password) {
        // Email, captcha and new password are sent together in one request; the captcha is
        // expected to come from an earlier getEmailCaptcha call.
        HashMap<String, String> param = new HashMap<>();
        param.put("email", email);
        param.put("captcha", captcha);
        param.put("password", password);
        // PUT on EMAIL_NEW_PASSWORD, with no filterErrorCode call, unlike getEmailCaptcha.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.EMAIL_NEW_PASSWORD)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (mResetEmailPasswordListener != null) {
                            mResetEmailPasswordListener.onSuccess();
                        }
                    }

                })
                .param(param)
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        // The code and the server text are both dropped here.
                        if (mResetEmailPasswordListener != null) {
                            mResetEmailPasswordListener.onFailed();
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * 用户信息请求监听接口
     */
    public interface IUserInfoListener {
        /**
         * 获取用户信息
         */
        void userInfo(UserInfo userInfo);

        /**
         * 获取失败
         */
        void failed();
    }

    /**
     * Fetches one user's profile. isLoading chooses between the default loading mode and none.
     * userId must be a decimal integer string, because the success handler parses it with
     * Integer.valueOf.
     */
    public void getUserInfo(final String userId, boolean isLoading, final IUserInfoListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", userId);
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.USER_INFO)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {

                        // followType sits at the top level of the response, beside "user"; optInt
                        // gives 0 when the key is missing.
                        int followType = jsonObject.optInt("followType");

                        // optJSONObject returns null when "user" is missing or is not an object,
                        // and UserInfo is then built from that null.
                        UserInfo userInfo = new UserInfo(jsonObject.optJSONObject("user"));

                        userInfo.setFollowType(followType);

                        // Integer.valueOf throws NumberFormatException for text that is not an
                        // integer, and since this runs in the success callback, a bad userId fails
                        // only after the request succeeds. For example "1024" gives 1024.
                        int userIds = Integer.valueOf(userId);

                        // The profile is cached only when it belongs to the logged-in user. For
                        // example, userId "1024" with BaseUserInfo.getUserId() also 1024 gets
                        // saved; any other user's profile is only handed to the listener.
                        if (userIds == BaseUserInfo.getUserId()) {
                            UserInfoUtils.saveUserInfo(userInfo);
                        }

                        if (listener != null) {
                            listener.userInfo(userInfo);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        // Failure detail is dropped; the listener only learns that the fetch
                        // failed.
                        if (listener != null) {
                            listener.failed();
                        }
                    }
                })
                .param(param)
                .build()
                .execute();
    }


    /**
     * 设置得到账号管理信息的监听
     *
     * @param listener
     * @return
     */
    public UserData setAccountInfoListener(IAccountListener listener) {
        // Chainable; the listener is read when getAccountInfo's response arrives.
        mAccountListener = listener;
        return this;
    }

    /**
     * 账号管理得到账号信息的借口
     */
    public interface IAccountListener {
        /**
         * Built from the whole response object, not from a nested key.
         */
        void accountInfo(AccountInfo account);

        void accountInfoFailed();
    }

    /**
     * 获得账号的信息
     */
    public void getAccountInfo() {

        // No parameters are sent; the map is empty but still passed to the builder.
        HashMap<String, String> param = new HashMap<>();

        // GET on USER_ACCOUNT with the default loading mode.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.USER_ACCOUNT)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (mAccountListener != null) {
                            mAccountListener.accountInfo(new AccountInfo(jsonObject));
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        if (mAccountListener != null) {
                            // Called with no detail; the HTTP code and text are dropped.
                            mAccountListener.accountInfoFailed();
                        }
                    }
                })
                .param(param)
                .build()
                .execute();
    }

    /**
     * 短信验证码请求监听接口
     */
    public interface ICaptchaListener {

        /**
         * 获得验证码成功
         */
        void onSuccess();
    }

    /**
     * 设置短信验证码请求监听器
     *
     * @param listener
     * @return
     */
    public UserData setCaptchaListener(ICaptchaListener listener) {
        // Chainable; used only by sendCaptcha.
        mCaptchaListener = listener;
        return this;
    }


    /**
     * Selects both the HTTP verb and whether a phone number is sent in sendCaptcha.
     */
    public enum CaptchaType {
        BIND_PHONE,
        UNBIND_PHONE
    }

    /**
     * 获得手机短信验证码
     *
     * @param captchaType 验证码的类型
     * @param phone       绑定手机的手机号码
     */
    public void sendCaptcha(CaptchaType captchaType, String phone) {

        // Only BIND_PHONE adds "telphone". For UNBIND_PHONE the phone argument is ignored and the
        // map stays empty.
        HashMap<String, String> param = new HashMap<>();

        if (captchaType == CaptchaType.BIND_PHONE) {
            param.put("telphone", phone);
        }

        // Same PHONE_CAPTCHA endpoint for both types: BIND_PHONE sends PUT, UNBIND_PHONE sends
        // DELETE.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.PHONE_CAPTCHA)
                .httpMethodEnum(captchaType == CaptchaType.BIND_PHONE ? HttpMethodEnum.PUT : HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    // Only a success handler is registered, so a failed request produces no
                    // callback to mCaptchaListener.
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (mCaptchaListener != null) {
                            mCaptchaListener.onSuccess();
                        }
                    }
                })
                .param(param)
                .build()
                .execute();
    }

    /**
     * 绑定手机的接口监听
     */
    public interface IBindPhoneListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * 绑定手机号
     *
     * @param phone
     * @param captcha
     * @param listener
     */
    public void bindPhone(String phone, String captcha, final IBindPhoneListener listener) {

        // The key is spelled "telphone", the same as in sendCaptcha, so the number is sent under
        // one name for both requests.
        HashMap<String, String> param = new HashMap<>();
        param.put("telphone", phone);
        param.put("captcha", captcha);

        // PUT on BIND_PHONE; unBindPhone sends DELETE to the same endpoint. Error code 2015 is
        // passed to filterErrorCode and is the one code the failure handler reacts to.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.BIND_PHONE)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(2015)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        // The listener's onSuccess is the only callback this method makes; its
                        // onFailed is not called from here.
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {


                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        // For code 2015, a single-button dialog titled with
                        // R.string.title_login_tel shows the server's response text; other codes
                        // produce no reaction here.
                        if (httpResponseCode == 2015) {
                            JiaoChangDialog jiaoChangDialog = new JiaoChangDialog.Builder(mContext)
                                    .dialogEnum(JiaoChangDialog.DialogEnum.APP_LIST_SING_BTN)
                                    .titleName(R.string.title_login_tel)
                                    .contentName(responseString)
                                    .build();
                            jiaoChangDialog.show();
                        }
                    }
                })
                .param(param)
                .build()
                .execute();
    }

    /**
     * 绑定邮箱监听
     */
    public interface IBindEmailListener {
        /**
         * Called with no data; the response body is not read.
         */
        void onSuccess();

        /**
         * errno is the raw HTTP response code from the failure handler.
         */
        void onFailed(int errno);
    }

    /**
     * 绑定邮箱账户
     *
     * @param email
     * @param password
     * @param listener
     */
    public void bindEmail(String email, String password, final IBindEmailListener listener) {
        // Email and password are sent as given under "email" and "password".
        HashMap<String, String> param = new HashMap<>();
        param.put("email", email);
        param.put("password", password);
        // POST on EMAIL_API. emailVerify sends PUT and unbindEmail sends DELETE to the same
        // endpoint, so the verb alone decides which operation runs.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.EMAIL_API)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        if (listener != null) {
                            // The code is passed through so the caller can react, for example to
                            // HTTP_REQUEST_CONTENT_EMAIL_IS_BIND, the code given to
                            // filterErrorCode below.
                            listener.onFailed(httpResponseCode);
                        }
                    }
                })
                .param(param)
                .filterErrorCode(HttpError.HTTP_REQUEST_CONTENT_EMAIL_IS_BIND)
                .build()
                .execute();
    }

    /**
     * 修改密码监听
     */
    public interface IChangePasswordListener {
        void onSuccess();
    }

    /**
     * 修改密码
     *
     * @param oldPassword
     * @param newPassword
     * @param listener
     */
    public void changePassword(String oldPassword, String newPassword, final IChangePasswordListener listener) {

        // Both passwords are sent as plain parameters; the map order does not matter to HashMap.
        HashMap<String, String> param = new HashMap<>();
        param.put("newPassword", newPassword);
        param.put("oldPassword", oldPassword);

        // PUT on CHANGE_PASSWORD, with only a success handler registered.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.CHANGE_PASSWORD)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            // The listener interface has only onSuccess, so a failed change gives
                            // the caller no callback.
                            listener.onSuccess();
                        }
                    }
                })
                .param(param)
                .build()
                .execute();
    }

    /**
     * 解除绑定手机的监听
     */
    public interface IUnBindPhoneListener {
        void onSuccess();
    }

    /**
     * 解除绑定手机
     *
     * @param captcha
     * @param listener
     */
    public void unBindPhone(String captcha, final  IUnBindPhoneListener listener) {

        // Only the captcha is sent; no phone number is needed for unbinding.
        HashMap<String, String> param = new HashMap<>();
        param.put("captcha", captcha);

        // DELETE on BIND_PHONE, the endpoint bindPhone sends PUT to.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.BIND_PHONE)
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            // Success is the only outcome reported; no failure handler is
                            // registered.
                            listener.onSuccess();
                        }
                    }
                })
                .param(param)
                .build()
                .execute();
    }

    /**
     * 设置请求
     */
    public interface ISettingListener {
        /**
         * Receives the raw settings object; parsing it is left to the caller.
         */
        void onGetSuccess(JSONObject object);

        /**
         * true means the GET in getSettingInfo failed; false means the PUT in saveSetting failed.
         */
        void onFailed(boolean isGet);

        /**
         * Called with no data after saveSetting succeeds.
         */
        void onSaveSuccess();
    }

    /**
     * 获得信息提示选项
     *
     * @param listener
     */
    public void getSettingInfo(final ISettingListener listener) {

        // No parameters are sent; the map is empty.
        HashMap<String, String> param = new HashMap<>();

        // GET on SETTING; saveSetting sends PUT to the same endpoint.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.SETTING)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            // The whole response is handed over unchanged.
                            listener.onGetSuccess(jsonObject);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        if (listener != null) {
                            // The true flag lets a listener shared with saveSetting tell a failed
                            // read from a failed save.
                            listener.onFailed(true);
                        }
                    }
                })
                .param(param)
                .build()
                .execute();
    }


    /**
     * 保存设置选项
     *
     * @param commentNotify 评论
     * @param praiseNotify  点赞
     * @param replyNotify   回复
     * @param fansNotify    粉丝
     * @param answerNotify  挑战收到回答
     */
    public void saveSetting(int commentNotify
            , int praiseNotify
            , int replyNotify
            , int fansNotify
            , int answerNotify
            , int questionNotify
            , int questionCloseNotify
            , final ISettingListener listener) {

        // Each int is sent as its decimal text, e.g. commentNotify 1 becomes "1" and 0 becomes
        // "0".
        HashMap<String, String> param = new HashMap<>();

        param.put("commentNotify", commentNotify + "");
        param.put("praiseNotify", praiseNotify + "");
        param.put("replyNotify", replyNotify + "");
        param.put("fansNotify", fansNotify + "");
        param.put("answerNotify", answerNotify + "");
        param.put("questionNotify", questionNotify + "");
        param.put("questionCloseNotify", questionCloseNotify + "");

        // PUT on SETTING with all seven flags in one request.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.SETTING)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.onSaveSuccess();
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        if (listener != null) {
                            // false marks the failure as coming from the save.
                            listener.onFailed(false);
                        }
                    }
                })
                .param(param)
                .build()
                .execute();
    }

    /**
     * 获得黑名单添加监听接口
     */
    public interface IAddBlackListener {
        /**
         * true on success, false on any failure, including the two codes that also show a dialog.
         */
        void onResult(boolean result);
    }

    /**
     * 将用户添加到黑名单
     *
     * @param listener
     * @param userId
     */
    public void addBlackList(final IAddBlackListener listener,
                             String... userId) {

        // Each id goes in as a JSON string, e.g. ("12", "34") becomes ["12","34"]; with no ids the
        // array is empty and "[]" is sent.
        final JSONArray jsonArray = new JSONArray();
        for (String id : userId) {
            jsonArray.put(id);
        }

        HashMap<String, String> param = new HashMap<>();

        // The whole array is sent as text under the single key "userId", not as repeated
        // parameters.
        param.put("userId", jsonArray.toString());

        // POST on BLACK_API; blackList sends GET and deleteBlackList sends DELETE to the same
        // endpoint.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.BLACK_API)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.onResult(true);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {

                        // Only the two codes passed to filterErrorCode get a dialog; any other
                        // code shows nothing here. In every case the listener is then told false.
                        switch (httpResponseCode) {
                            case HttpError.HTTP_REQUEST_BLACK_LIST_OVERFLOW:
                                // The list-full case shows fixed text saying the blacklist holds
                                // at most 100 people; the blocked case below shows the server's
                                // own text.
                                showWarningDialog("黑名单最多添加100人哦");
                                break;
                            case HttpError.HTTP_REQUEST_BLOCKED:
                                showWarningDialog(responseString);
                                break;
                        }

                        // Runs after any dialog, so the caller learns of the failure whatever the
                        // code.
                        if (listener != null) {
                            listener.onResult(false);
                        }
                    }
                })
                .param(param)
                .filterErrorCode(HttpError.HTTP_REQUEST_BLACK_LIST_OVERFLOW, HttpError.HTTP_REQUEST_BLOCKED)
                .build()
                .execute();
    }

    /**
     * mess is marked non-null because it becomes the dialog's content text.
     */
    private void showWarningDialog(@NonNull String mess) {

        WarningDialog warningDialog = new WarningDialog.Builder(mContext)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setContent(mess)
                .setPositiveText(R.string.sure)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        // Closes the dialog through WarningDialog's static dismiss method, not
                        // through the local instance.
                        WarningDialog.dismiss();
                    }

                    // Left empty because the dialog has a single button.
                    @Override
                    public void onNegativeClick() {
                    }

                    // Left empty; cancelling needs no extra work.
                    @Override
                    public void onOnlyCancelClick() {
                    }
                })
                .isDismissOnTouchOutside(true)
                .isDismissOnKeyBack(true)
                .build();
        // The dialog can also be dismissed by touching outside it or pressing back.
        warningDialog.show();
    }

    /**
     * 获得黑名单监听
     */
    public interface IBlackListListener {
        /**
         * Receives a list that may be empty but is never null.
         */
        void onSuccess(ArrayList<BlackListInfo> blackLists);

        void onFailed();
    }

    /**
     * 获得黑名单信息
     *
     * @param offSetTime
     * @param listener
     */
    public void blackList(long offSetTime, boolean isLoading, final IBlackListListener listener) {

        HashMap<String, String> param = new HashMap<>();

        // The paging offset is sent as decimal text, e.g. 0 becomes "0".
        param.put("offsetTime", String.valueOf(offSetTime));

        // isLoading chooses between the default loading mode and none.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.BLACK_API)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {

                        // With a null listener, the response is not parsed at all.
                        if (listener != null) {

                            ArrayList<BlackListInfo> blackLists = new ArrayList<>();

                            // When "blacklist" is missing or empty, the list stays empty and is
                            // still delivered as a success.
                            JSONArray jsonArray = jsonObject.optJSONArray("blacklist");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    // optJSONObject(i) gives null for an entry that is not an
                                    // object, and BlackListInfo then receives that null.
                                    blackLists.add(new BlackListInfo(jsonArray.optJSONObject(i)));
                                }
                            }

                            listener.onSuccess(blackLists);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        if (listener != null) {
                            // Called with no detail about the failure.
                            listener.onFailed();
                        }
                    }
                })
                .param(param)
                .build()
                .execute();
    }

    /**
     * 删除黑名单用户监听
     */
    public interface IDeleteBlackListener {
        /**
         * true on success, false on any failure; no dialog is shown for any code.
         */
        void onResult(boolean isSuccess);
    }

    /**
     * 删除黑名单用户
     *
     * @param listener
     * @param userIds
     */
    public void deleteBlackList(final IDeleteBlackListener listener, int... userIds) {

        HashMap<String, String> param = new HashMap<>();

        // Ids go in as JSON numbers, e.g. (12, 34) becomes [12,34], unlike addBlackList, which
        // sends strings.
        final JSONArray jsonArray = new JSONArray();

        for (int userId : userIds) {
            jsonArray.put(userId);
        }

        // The array text goes under "userId", the same key addBlackList uses.
        param.put("userId", jsonArray.toString());

        // DELETE on BLACK_API with the default loading mode.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.BLACK_API)
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.onResult(true);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        if (listener != null) {
                            listener.onResult(false);
                        }
                    }
                })
                .param(param)
                .build()
                .execute();
    }

    /**
     * 关注列表监听
     */
    public interface IFollowListListener {
        /**
         * count is read from its own response key and may differ from the size of the list on this
         * page.
         */
        void onSuccess(int count, ArrayList<FollowInfo> followInfos);

        /**
         * Receives the server's response text unchanged.
         */
        void onFailed(String message);
    }

    /**
     * 获得关注列表
     *
     * @param isFans     是否是获得粉丝列表
     * @param offsetTime 偏移时间
     * @param order      排序
     */
    public void followList(final boolean isFans,
                           long offsetTime,
                           String userId,
                           String order,
                           boolean isLoading,
                           final IFollowListListener listener) {
        // All four values are sent for both list kinds; only the endpoint and the response keys
        // change.
        HashMap<String, String> param = new HashMap<>();

        // offsetTime is sent as decimal text for paging. The sort argument order goes out under the
        // key "order".
        param.put("offsetTime", String.valueOf(offsetTime));
        // The userId is sent as given, so the list can belong to any user, not only the logged-in
        // one.
        param.put("userId", userId);
        param.put("order", order);

        // Defaults to the follow endpoint and is replaced by FANS_API when isFans is true.
        String interfaceName = ApiConfig.FOLLOW;

        if (isFans) {
            interfaceName = ApiConfig.FANS_API;
        }

        new HttpRequestBuilder(mContext)
                .interfaceName(interfaceName)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {

                            // isFans picks both keys: true reads "fans" and "fansList", false
                            // reads "follow" and "followList". optInt gives 0 when the count key
                            // is missing.
                            int count = jsonObject.optInt(isFans ? "fans" : "follow");

                            JSONArray jsonArray =
                                    jsonObject.optJSONArray(isFans ? "fansList" : "followList");

                            ArrayList<FollowInfo> followInfos = new ArrayList<>();

                            // The length is computed once; a missing array counts as length 0, so
                            // an empty list is delivered instead of a null.
                            for (int i = 0, length = jsonArray == null ? 0 : jsonArray.length(); i < length; i++) {
                                followInfos.add(new FollowInfo(jsonArray.optJSONObject(i)));
                            }

                            listener.onSuccess(count, followInfos);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        if (listener != null) {
                            // The response text is passed on unchanged as the message.
                            listener.onFailed(responseString);
                        }
                    }
                })
                .param(param)
                .build()
                .execute();
    }

    /**
     * Same result shape as IFollowListListener but without a total count.
     */
    public interface ISeekUserListener {
        void onSuccess(ArrayList<FollowInfo> followInfos);

        void onFailed(String message);
    }

    /**
     * 查询用户
     *
     * @param nickName   用户的昵称
     * @param isSeekFans 是否查询的粉丝
     * @param listener
     */
    public void seekUser(String nickName, final boolean isSeekFans, final ISeekUserListener listener) {

        // Fans are searched through SEARCH_FANS and followed users through SEARCH_FOLLOW.
        String interfaceName = isSeekFans ? ApiConfig.SEARCH_FANS : ApiConfig.SEARCH_FOLLOW;

        HashMap<String, String> param = new HashMap<>();

        // The nickname is sent as given under "nickname".
        param.put("nickname", nickName);

        new HttpRequestBuilder(mContext)
                .interfaceName(interfaceName)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            // The list key follows the same fans/follow choice as followList; a
                            // missing array yields an empty list.
                            JSONArray jsonArray = jsonObject.optJSONArray(isSeekFans ? "fansList" : "followList");
                            ArrayList<FollowInfo> followInfos = new ArrayList<>();
                            for (int i = 0, length = jsonArray == null ? 0 : jsonArray.length(); i < length; i++) {
                                followInfos.add(new FollowInfo(jsonArray.optJSONObject(i)));
                            }

                            // Called only when a listener is present; otherwise the response is
                            // not parsed.
                            listener.onSuccess(followInfos);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        if (listener != null) {
                            listener.onFailed(responseString);
                        }
                    }
                })
                .param(param)
                .build()
                .execute();
    }

    /**
     * Shared by emailVerify, unbindEmail, bindPlatform and unBindPlatform; errno is the raw HTTP
     * response code from the failure handler.
     */
    public interface IRequestResult {

        /**
         * 发送成功
         */
        void onSuccess();

        /**
         * 发送失败
         */
        void onFailed(int errno);
    }


    /**
     * 邮箱确认
     */
    public void emailVerify(String email, final IRequestResult requestResult) {
        // Only the email address is sent.
        HashMap<String, String> param = new HashMap<>();
        param.put("email", email);
        // PUT on EMAIL_API, the same endpoint bindEmail sends POST to and unbindEmail sends DELETE
        // to.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.EMAIL_API)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (requestResult != null) {
                            requestResult.onSuccess();
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {

                        // For HTTP_REQUEST_EMAIL_HAS_AUTHENTICATION, a single-button warning shows
                        // the server text; the listener is still told afterwards.
                        if (httpResponseCode == HttpError.HTTP_REQUEST_EMAIL_HAS_AUTHENTICATION) {
                            // No click listener is set on this dialog, unlike the one built in
                            // showWarningDialog.
                            WarningDialog warningDialog = new WarningDialog.Builder(mContext)
                                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                                    .setContent(responseString)
                                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                    .setPositiveText(R.string.sure)
                                    .build();
                            warningDialog.show();
                        }

                        if (requestResult != null) {
                            // Every failure reaches the listener with its code, whether or not a
                            // dialog was shown.
                            requestResult.onFailed(httpResponseCode);
                        }
                    }
                })
                .param(param)
                .filterErrorCode(HttpError.HTTP_REQUEST_EMAIL_HAS_AUTHENTICATION)
                .build()
                .execute();
    }


    /**
     * 解绑定邮箱
     */
    public void unbindEmail(final IRequestResult requestResult) {
        // No parameters are sent; the map is empty.
        HashMap<String, String> param = new HashMap<>();
        // DELETE on EMAIL_API with the same error handling as emailVerify.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.EMAIL_API)
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (requestResult != null) {
                            requestResult.onSuccess();
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {

                        // Reacts to the same code as emailVerify, with the same warning dialog
                        // built from the server text.
                        if (httpResponseCode == HttpError.HTTP_REQUEST_EMAIL_HAS_AUTHENTICATION) {
                            WarningDialog warningDialog = new WarningDialog.Builder(mContext)
                                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                                    .setContent(responseString)
                                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                    .setPositiveText(R.string.sure)
                                    .build();
                            warningDialog.show();
                        }

                        if (requestResult != null) {
                            // Called after any dialog, with the raw code.
                            requestResult.onFailed(httpResponseCode);
                        }
                    }
                })
                .param(param)
                .filterErrorCode(HttpError.HTTP_REQUEST_EMAIL_HAS_AUTHENTICATION)
                .build()
                .execute();
    }

    /**
     * 绑定第三方平台到虾米
     *
     * @param platformUserInfo 第三方平台信息
     * @param requestResult    监听
     */
    public void bindPlatform(final PlatformUserInfo platformUserInfo, final IRequestResult requestResult) {
        // platformUserInfo is read here before any request is built, so a null argument throws
        // NullPointerException right away.
        HashMap<String, String> param = new HashMap<>();
        param.put("nickname", platformUserInfo.getNickname());
        param.put("oauthUid", platformUserInfo.getUserId());
        param.put("provider", platformUserInfo.getPlatformName());

        // TextUtils.isEmpty treats both null and "" as empty, so "unionid" is left out in either
        // case.
        if (!TextUtils.isEmpty(platformUserInfo.getUnionid())) {
            param.put("unionid", platformUserInfo.getUnionid());
        }

        // POST on PLATFORM_API; unBindPlatform sends DELETE to the same endpoint.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.PLATFORM_API)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (requestResult != null) {
                            requestResult.onSuccess();
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {

                        // Only error code 2031, the code passed to filterErrorCode below, gets a
                        // dialog.
                        if (httpResponseCode == 2031) {

                            // Maps "qq", "sina" and "weixin" to display names; any other provider
                            // leaves the name empty, and that empty text is still formatted into
                            // the message.
                            String platformName = platformUserInfo.getPlatformName();
                            String platform = "";
                            if ("qq".equals(platformName)) {
                                platform = "QQ";
                            } else if ("sina".equals(platformName)) {
                                platform = "新浪微博";
                            } else if ("weixin".equals(platformName)) {
                                platform = "微信";
                            }

                            // The display name fills the placeholder in the account-already-bound
                            // string resource, with a single-button dialog.
                            JiaoChangDialog dialog = new JiaoChangDialog.Builder(mContext)
                                    .titleName(R.string.xi_tan_permit)
                                    .dialogEnum(JiaoChangDialog.DialogEnum.APP_LIST_SING_BTN)
                                    .contentName(String.format(mContext.getString(R.string.setting_account_manager_account_has_be_bind)
                                            , platform))
                                    .btnPositiveText(R.string.sure)
                                    .build();

                            dialog.show();
                        }

                        if (requestResult != null) {
                            // Runs after the dialog for 2031 and directly for any other code.
                            requestResult.onFailed(httpResponseCode);
                        }
                    }
                })
                .filterErrorCode(2031)
                .param(param)
                .build()
                .execute();
    }

    /**
     * 解绑定第三方平台到虾米
     *
     * @param platformName  第三方平台名字
     * @param requestResult 监听
     */
    public void unBindPlatform(String platformName, final IRequestResult requestResult) {
        // The provider name is sent as given, the same "provider" key bindPlatform uses.
        HashMap<String, String> param = new HashMap<>();
        param.put("provider", platformName);
        // DELETE on PLATFORM_API; no codes get special dialog handling here.
        new HttpRequestBuilder(mContext)
                .interfaceName(ApiConfig.PLATFORM_API)
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (requestResult != null) {
                            requestResult.onSuccess();
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int httpResponseCode, String responseString, boolean userFilter) {
                        if (requestResult != null) {
                            // The raw code is passed through with no dialog shown.
                            requestResult.onFailed(httpResponseCode);
                        }
                    }
                })
                .param(param)
                .build()
                .execute();
    }

}
