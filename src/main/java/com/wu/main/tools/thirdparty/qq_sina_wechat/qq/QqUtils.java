/*
 * Wraps the Tencent QQ SDK for QQ login, QQ and Qzone sharing, and joining a QQ group, and keeps
 * the QQ token and user profile in SharedPreferences. Login and share requests go through share,
 * which saves the request Bundle in param, registers this object with ShareUiShell under a
 * launch-time key and starts that shell. The base-class onCreate hook then runs login or the
 * matching SDK share call, and SDK results come back through mIUiListener, which onActivityResult
 * feeds. Login is a chain: the token from the login response is saved, the user profile is
 * fetched, then the unionid is requested over HTTP, and loginComplete is reported only after all
 * three succeed. Any failure in the profile or unionid steps wipes the stored data with clear. The
 * isQzone flag set by each share method decides which platform the share callbacks report.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.wu.main.R;
import com.wu.main.tools.haochang.PlatformExecutor;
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
import com.wu.main.tools.thirdparty.qq_sina_wechat.sina.ShareUiShell;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QqUtils extends PlatformUtilsBase
{
    /**
     * Target codes passed to share, which sends them to ShareUiShell as the isQzone extra. QQ is
     * used for login and plain QQ shares. shareQzone compares its argument with the two Qzone
     * values to pick shareToQzone or publishToQzone.
     */
    public static final int QQ = 0;
    public static final int QZONE_SHARE = 1;
    public static final int QZONE_PUBLISH = 2;

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * SDK handle created in the constructor and set to null by release, so any call that uses it
     * after release throws NullPointerException.
     */
    private Tencent mApi;

    /**
     * Permission scope passed to mApi.login.
     */
    private String SCOPE = "get_simple_userinfo";

    /**
     * Most recent SDK callback, replaced by login, shareQQ and shareQzone. onActivityResult hands
     * the SDK result to whichever listener was set last.
     */
    private IUiListener mIUiListener;

    /**
     * Receives login progress. Every notification checks it for null, and while it is unset
     * requestUserUnionid never fetches the unionid.
     */
    private PlatformLoginListener loginQQ;

    /**
     * Request Bundle saved by share and read later by shareQQ and shareQzone, so a later share
     * call replaces an earlier one's Bundle.
     */
    private Bundle param;

    /**
     * Set by each share method that proceeds and read only when a share callback fires, to choose
     * between QQ and QZONE.
     */
    private boolean isQzone = false;

    public QqUtils(Activity context)
    {
        super(context);
        mApi = Tencent.createInstance(QQ_APP_ID, context);

        // Restores a saved session into the SDK. The expiry argument is the stored expiry minus
        // the current milliseconds, divided by 1000, the same formula readAccessToken uses.
        QQToken accessToken = (QQToken)readAccessToken(context);
        if (accessToken != null)
        {
            mApi.setOpenId(accessToken.getOpenId());
            mApi.setAccessToken(accessToken.getAccessToken(), String.valueOf((accessToken
                .getExpireTimeInSecond() - System.currentTimeMillis()) / 1000));
        }
        else
        {
            // With no usable saved token, the SDK gets an empty openid and token with expiry "-1".
            mApi.setOpenId("");
            mApi.setAccessToken("", "-1");
        }
    }

    @Override
    public void release()
    {
        // Logout runs while mApi is still set. Freeing the SDK resources and nulling the field
        // come last.
        mApi.logout(mActivity.get());
        super.release();
        mApi.releaseResource();
        mApi = null;
    }

    public void  setLoginQQ(PlatformLoginListener loginQQ){
        this.loginQQ = loginQQ;
    }

    /**
     * Token keys in the login_sdk preferences file. writeAccessToken writes them, readAccessToken
     * reads them and clear overwrites them.
     */
    private final static String KEY_ACCESS_TOKEN = "qq_access_token";
    private final static String KEY_APPID = "qq_appid";
    private final static String KEY_EXPIRES_TIME = "qq_expires_time";
    private final static String KEY_OPENID = "qq_openid";
    private final static String KEY_SOURCE = "qq_source";


    // 用户信息存储于preference
    protected static final String USER_PLATFORM="qq_user_platform";
    protected static final String USER_UID="qq_user_uid";
    protected static final String USER_NAME="qq_user_name";
    protected static final String USER_AVATAR="qq_user_avatar";
    protected static final String USER_GENDER="qq_user_gender";
    protected static final String USER_UNIONID="qq_user_unionid";

    @Override
    protected boolean writeAccessToken(Context ctx,Object token)
    {
        boolean result=false;
        // Returns false without writing for a null context, a null token or anything other than a
        // QQToken. Any exception while writing also leaves the result false.
        if (token==null||ctx==null||!(token instanceof QQToken)) return result;
        try
        {
            String accessToken=((QQToken)token).getAccessToken();
            String appId=((QQToken)token).getAppId();
            String openid=((QQToken)token).getOpenId();
            int source=((QQToken)token).getAuthSource();
            // The SDK's expiry value is stored as it is. The constructor and readAccessToken later
            // subtract the current milliseconds from it.
            long expiresTime=((QQToken)token).getExpireTimeInSecond();
            SharedPreferences sp=ctx.getSharedPreferences("login_sdk",32768);
            SharedPreferences.Editor editor=sp.edit();
            editor.putString(KEY_ACCESS_TOKEN,accessToken);
            editor.putString(KEY_APPID,appId);
            editor.putString(KEY_OPENID,openid);
            editor.putInt(KEY_SOURCE,source);
            editor.putLong(KEY_EXPIRES_TIME,expiresTime);
            // commit writes synchronously, and its success flag becomes the return value.
            result=editor.commit();
        }
        catch (Exception ignored)
        {
        }
        return result;
    }

    @Override
    protected Object readAccessToken(Context ctx)
    {
        if (ctx==null) return null;
        QQToken result;
        SharedPreferences sp=ctx.getSharedPreferences("login_sdk",32768);
        // A fresh QQToken is built from the stored values rather than any object kept in memory.
        result=new QQToken("");
        String accessToken=sp.getString(KEY_ACCESS_TOKEN,"");
        String appId=sp.getString(KEY_APPID,"");
        Long expiresTime=sp.getLong(KEY_EXPIRES_TIME,0);
        int source=sp.getInt(KEY_SOURCE,0);
        String openid=sp.getString(KEY_OPENID,"");

        // Any missing part makes the whole token null. After clear the strings are empty and the
        // expiry is -1, so this branch is taken.
        if (TextUtils.isEmpty(appId)||expiresTime<=0||TextUtils.isEmpty(openid)||TextUtils.isEmpty(accessToken))
        {
            return null;
        }
        result.setOpenId(openid);
        // The stored value minus the current time in milliseconds, in seconds, is passed as the
        // expiry string. For example, stored 5000 at time 3000 gives "2".
        result.setAccessToken(accessToken,String.valueOf((expiresTime-System.currentTimeMillis())/1000));
        result.setAppId(appId);
        result.setAuthSource(source);

        return result;
    }

    @Override
    protected boolean writeUser(Context context,PlatformUserInfo user)
    {
        boolean result=false;
        // Returns false for a null context or user, and otherwise the commit result.
        if (context==null||user==null) return result;
        SharedPreferences sp=context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        SharedPreferences.Editor editor=sp.edit();
        // The platform is always stored as qq. The user id is the openid that requestUserUnionid
        // sets.
        editor.putString(USER_PLATFORM,"qq");
        editor.putString(USER_UID,user.getUserId());
        editor.putString(USER_NAME,user.getNickname());
        editor.putString(USER_AVATAR,user.getAvatarUrl());
        editor.putString(USER_GENDER,user.getGender());
        editor.putString(USER_UNIONID,user.getUnionid());

        result=editor.commit();

        return result;
    }

    @Override
    public PlatformUserInfo readUser(Context context)
    {
        // For a non-null context this never returns null. Missing values come back as empty
        // strings, and gender defaults to n, like parseUserinfo's unknown case.
        if (context==null) return null;
        SharedPreferences sp=context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        PlatformUserInfo result=new PlatformUserInfo();
        result.setPlatformName("qq");
        result.setUserId(sp.getString(USER_UID,""));
        result.setNickname(sp.getString(USER_NAME,""));
        result.setAvatarUrl(sp.getString(USER_AVATAR,""));
        result.setGender(sp.getString(USER_GENDER,"n"));
        result.setUnionid(sp.getString(USER_UNIONID,""));
        return result;
    }

    /**
     * Static, so it runs without an instance. Every failure path in the profile and unionid steps
     * calls it.
     */
    public static void clear(Context context)
    {
        if (context==null) return;

        // Token keys are overwritten in the login_sdk file rather than removed: strings become
        // empty and the source and expiry become -1.
        SharedPreferences sp=context.getSharedPreferences("login_sdk",32768);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(KEY_ACCESS_TOKEN,"");
        editor.putString(KEY_APPID,"");
        editor.putString(KEY_OPENID,"");
        editor.putInt(KEY_SOURCE,-1);
        editor.putLong(KEY_EXPIRES_TIME,-1);

        // The user keys go to the same login_sdk file. The platform keeps the value qq while every
        // other user key is emptied.
        editor.putString(USER_PLATFORM,"qq");
        editor.putString(USER_UID,"");
        editor.putString(USER_NAME,"");
        editor.putString(USER_AVATAR,"");
        editor.putString(USER_GENDER,"");
        editor.putString(USER_UNIONID,"");

        editor.commit();
    }

    @Override
    protected boolean isValid(Context context)
    {
        // Reads the token through readAccessToken, so a cleared or incomplete store gives false.
        // Otherwise the stored expiry is compared directly with System.currentTimeMillis: a stored
        // 5000 counts as valid at time 3000 and as invalid at time 6000.
        QQToken token=(QQToken)readAccessToken(context);
        return token==null?false:token.getExpireTimeInSecond()>=System.currentTimeMillis();
    }

    /**
     * qq分享文本
     *
     * @param title
     *            分享的标题。
     * @param summery
     *            分享的消息摘要。
     * @param targetUrl
     *            分享内容的网页地址。
     * @param imageLocalPath
     *            分享图片的本地路径。
     * @param imageUrl
     *            分享图片的链接。
     */
    public void shareText(final String title,final String summery,final String targetUrl,
        final String imageLocalPath,final String imageUrl)
    {
        // Marks this as a QQ share so the share listener reports PlatformType.QQ.
        isQzone = false;
        final Bundle params=new Bundle();

        // Title, summary and both image fields are added only when non-empty. The target URL falls
        // back to a fixed address, so the Bundle always has one.
        if (!TextUtils.isEmpty(title))
        {
            params.putString("title",title);
        }

        params.putString("targetUrl",TextUtils.isEmpty(targetUrl)?"http://www.website.example":targetUrl);

        if (!TextUtils.isEmpty(summery))
        {
            params.putString("summary",summery);
        }

        if (!TextUtils.isEmpty(imageLocalPath))
        {
            params.putString("imageLocalUrl",imageLocalPath);
        }

        if (!TextUtils.isEmpty(imageUrl))
        {
            params.putString("imageUrl",imageUrl);
        }
        // The cflag value is the same in every QQ share in this class. share then opens the shell
        // with auto set to true.
        params.putString("appName",mAppName);
        params.putInt("req_type",1);
        params.putInt("cflag",0x00000002);

        share(params);
    }

    /**
     * qq分享图片
     * @param title
     * @param imageUrl
     */
    public void shareImageUrl(final String title,final String imageUrl)
    {
        isQzone = false;
        Bundle params=new Bundle();
        // Title and image URL are added without empty checks, so null values go into the Bundle as
        // given.
        params.putString("title",title);
        params.putString("appName",mAppName);
        params.putString("imageUrl",imageUrl);
        params.putInt("req_type",5);
        params.putInt("cflag",0x00000002);
        share(params);
    }

    /**
     * Same request as shareImageUrl, but it sends a local file path in imageLocalUrl.
     */
    public void shareImageLoc(final String title,final String localPath)
    {
        isQzone = false;
        Bundle params=new Bundle();
        params.putString("title",title);
        params.putString("appName",mAppName);
        params.putString("imageLocalUrl",localPath);
        params.putInt("req_type",5);
        params.putInt("cflag",0x00000002);
        share(params);
    }

    /**
     * 分享音乐
     * @param title
     * @param targetUrl
     * @param audioUrl
     * @param imageUrl
     * @param imageLocalUrl
     * @param summery
     */
    public void shareMusic(String title, String targetUrl, String audioUrl, String imageUrl, String imageLocalUrl, String summery)
    {
        // With an empty audio URL, nothing is shared, no listener is told and isQzone keeps its
        // previous value.
        if(!TextUtils.isEmpty(audioUrl))
        {
            isQzone = false;
            Bundle params=new Bundle();
            params.putString("title",title);
            if (!TextUtils.isEmpty(summery))
            {
                params.putString("summary",summery);
            }
            if(!TextUtils.isEmpty(targetUrl)){
                params.putString("targetUrl",targetUrl);
            }
            if(!TextUtils.isEmpty(imageUrl))
            {
                params.putString("imageUrl",imageUrl);
            }
            if(!TextUtils.isEmpty(imageLocalUrl)){
                params.putString("imageLocalUrl",imageLocalUrl);
            }
            params.putString("audio_url",audioUrl);
            params.putString("appName",mAppName);
            params.putInt("req_type",2);
            params.putInt("cflag",0x00000002);

            share(params);
        }
    }

    /**
     * 判断是否支持SSO登陆
     * @return
     */
    private boolean isSupportSSOLogin(){
        // Shows a one-button warning and returns false when the SDK reports SSO login unsupported
        // on the current activity. loginQq reports unInstallApp after this dialog.
        boolean result=true;
        if(!mApi.isSupportSSOLogin(mActivity.get())){
            new WarningDialog.Builder(mActivity.get()).setButtonEnum(WarningDialog.warningButtonEnum.single).setPositiveText(com.wu.main.R.string.sure).setContent(com.wu.main.R.string.login_no_qq_app_warning).build().show();
            result=false;
        }
        return result;
    }
    /**
     * 加入官方QQ群
     * @param context
     */
    public void joinQQGroup(Context context)
    {
        // The SSO check stands in for detecting a QQ client. When it fails, a dialog shows the
        // group number instead of launching anything.
        if(!mApi.isSupportSSOLogin(mActivity.get()))
        { // 未安装qq客户端
            new WarningDialog.Builder(mActivity.get()).setButtonEnum(WarningDialog.warningButtonEnum.single).setPositiveText(com.wu.main.R.string.sure).setContent("未安装QQ客户端\n官方群号：123456789").build().show();
        }
        else{
            // The deep link goes to any activity that handles it. If none does, startActivity
            // throws and a not-supported dialog is shown with the given context.
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_GROUP_KEY"));
            try
            {
                context.startActivity(intent);
            } catch (Exception e)
            {
                new WarningDialog.Builder(context).setButtonEnum(WarningDialog.warningButtonEnum.single).setPositiveText(com.wu.main.R.string.sure).setContent(com.wu.main.R.string.qq_not_support_this_service).build().show();
            }
        }
    }
    public void loginQq()
    {
        // A missing or finishing activity is reported as an Authorization cancel, because the
        // shell could not be started.
        Activity activity = mActivity.get();
        if(activity==null || activity.isFinishing())
        {
            if (loginQQ!=null) loginQQ.loginCancel(PlatformActionType.Authorization.ordinal());
            return;
        }
        if(isSupportSSOLogin())
        {
            // Login goes through the same shell as sharing, with auto false and a null Bundle.
            // onCreate later runs login() for a non-share action.
            share(null, QQ, false);
        }
        else
        {
            if (loginQQ != null)
            {
                loginQQ.loginCancel(PlatformActionType.unInstallApp.ordinal());
            }
        }
    }

    public boolean isInstallQQ(Activity activity) {
        // Same SSO check as isSupportSSOLogin, but for the given activity and without a dialog.
        return mApi.isSupportSSOLogin(activity);
    }

    private void login()
    {
        // Each callback finishes the shell first, so the shell closes on error, success and cancel
        // alike.
        mIUiListener = new IUiListener(){

            @Override
            public void onError(UiError error)
            {
                if (shell != null && !shell.isFinishing()) shell.finish();
                if (loginQQ != null) loginQQ.loginError(PlatformActionType.Authorization.ordinal(),error.errorMessage);
            }

            @Override
            public void onComplete(Object result)
            {
                if (shell != null && !shell.isFinishing()) shell.finish();
                // A null or empty response is reported as an Authorization error and nothing is
                // stored.
                if (result == null)
                {
                    LogFile.writeLog("qq login resutl  null");
                    if (loginQQ != null) loginQQ.loginError(PlatformActionType.Authorization.ordinal(),"return null");
                    return;
                }
                else
                {
                    JSONObject response = (JSONObject)result;
                    if (response == null || response.length() <= 0)
                    {
                        if (loginQQ != null) loginQQ.loginError(PlatformActionType.Authorization.ordinal(),"return null");
                    }
                    else
                    {
                        // write accessToken and userInfo
                        QQToken accessToken = parseToken(response);
                        // The token is saved before the profile request. If that request or the
                        // unionid step fails, clear wipes it again.
                        writeAccessToken(mContext,accessToken);
                        getUserInfo(accessToken);
                    }
                }
            }
            @Override
            public void onCancel()
            {
                if (shell != null && !shell.isFinishing()) shell.finish();
                if (loginQQ != null) loginQQ.loginCancel(PlatformActionType.Authorization.ordinal());
            }};

        // mIUiListener is set just before this call, so onActivityResult can forward the SDK login
        // result to it.
        mApi.login(shell,SCOPE,mIUiListener);
    }

    public void shareQzoneImage(String summery,ArrayList<String> photos){
        // Publishes a photo list to Qzone. An empty summary is replaced by a fixed default text,
        // and the app name is read from resources only when mContext is set.
        isQzone = true;
        Bundle params=new Bundle();
        params.putInt("req_type",3);
        params.putString("summary",TextUtils.isEmpty(summery)?"摘要":summery);
        params.putStringArrayList("imageUrl",photos);
        if (mContext != null)
            params.putString("appName", mContext.getString(R.string.app_name));
        share(params, QZONE_PUBLISH, true);
    }

    /**
     * 空间分享视频
     * @param summery
     * @param videoPath
     */
    public void shareQzoneVideo(String summery,String videoPath)
    {
        // Same as shareQzoneImage, but it sends a local video path with its own request type.
        isQzone = true;
        Bundle params=new Bundle();
        params.putInt("req_type",4);
        params.putString("videoPath",videoPath);
        params.putString("summary",TextUtils.isEmpty(summery)?"摘要":summery);
        if (mContext != null)
            params.putString("appName", mContext.getString(R.string.app_name));
        share(params, QZONE_PUBLISH, true);
    }

    public void shareQzone(String title,String targetUrl,String summery,ArrayList<String> photos)
    {
        // Returns without sharing or notifying anyone if the title or target URL is empty. Photos
        // are added only when the list has entries.
        if (TextUtils.isEmpty(title)||TextUtils.isEmpty(targetUrl)) return;
        isQzone = true;
        Bundle params=new Bundle();
        params.putInt("req_type",1);
        params.putString("title",title);
        if (!TextUtils.isEmpty(summery))
        {
            params.putString("summary",summery);
        }
        params.putString("targetUrl",targetUrl);
        if (photos != null && !photos.isEmpty())
        {
            params.putStringArrayList("imageUrl",photos);
        }
        share(params, QZONE_SHARE, true);
    }

    private void share(Bundle params){
        // Plain QQ shares use the QQ target and start the shell in share mode.
        share(params,QQ,true);
    }
    private void share(Bundle params,int qzoneType,boolean isShare){
        this.param = params;

        // The same launch-time string is handed to putFake with this instance and put in the
        // launch_time extra, pairing the started shell with this object.
        String launch_time = String.valueOf(System.currentTimeMillis());
        ShareUiShell.putFake(launch_time, this);

        Intent intent = new Intent(mContext, ShareUiShell.class);
        intent.putExtra("launch_time", launch_time);
        intent.putExtra("auto", isShare);
        intent.putExtra("isSina", false);
        intent.putExtra("isQzone", qzoneType);
        Activity activity= mActivity.get();
        // If the activity is gone or finishing, nothing starts and no listener is told, while
        // param and the putFake entry stay set.
        if (activity!=null&&!activity.isFinishing())
        {
            activity.startActivity(intent);
        }
    }

    public void getUserInfo(QQToken qqToken)
    {
        LogFile.writeLog("qq  getUserInfo() ");

        // The profile request uses the token parsed from the login response. It is wrapped in
        // InnerQQUserInfo so the same object can later fetch the unionid and openid.
        final InnerQQUserInfo qqUserInfo = new InnerQQUserInfo(mContext, qqToken);
        qqUserInfo.getUserInfo(new IUiListener(){

            @Override
            public void onError(UiError error)
            {
                LogFile.writeLog(error.errorMessage);
                // A failed profile request clears the saved token and user before reporting a
                // GetUserInfo error.
                clear(mContext);
                if (loginQQ != null) loginQQ.loginError(PlatformActionType.GetUserInfo.ordinal(),error.errorMessage);
            }

            @Override
            public void onComplete(Object result)
            {
                // A successful profile is validated and extended with the unionid in
                // requestUserUnionid.
                requestUserUnionid(qqUserInfo,result);
            }

            @Override
            public void onCancel()
            {
                clear(mContext);
                if (loginQQ != null) loginQQ.loginCancel(PlatformActionType.GetUserInfo.ordinal());
            }});
    }

    private void requestUserUnionid(final InnerQQUserInfo qqUserInfo,final Object object)
    {
        // The profile counts as failed when the result is null or an empty JSON object.
        boolean loginSuccess=true;
        if (object==null) loginSuccess=false;
        final JSONObject info=(JSONObject)object;

        if (info == null||info.length() <= 0) loginSuccess=false;

        if(loginSuccess)
        {
            // The unionid is requested, and the user saved, only while a login listener is set.
            // With none set, a valid profile leads to nothing further.
            if (loginQQ != null)
            {
                qqUserInfo.getUserUnionid(new IUiListener(){

                    @Override
                    public void onError(UiError error)
                    {
                        clear(mContext);
                        // error can be null here, because getUserUnionid reports failures with
                        // onError(null), so the message becomes empty.
                        if (loginQQ != null) loginQQ.loginError(PlatformActionType.GetUserInfo.ordinal(),error == null?"":error.errorMessage);
                    }

                    @Override
                    public void onComplete(Object result)
                    {
                        // The HTTP path delivers a String, but a JSONObject result is accepted
                        // too.
                        JSONObject unionInfo = null;
                        if(result instanceof JSONObject)
                            unionInfo = (JSONObject)result;
                        else if(result instanceof String)
                        { // the response may be wrapped as callback({...});
                            String rtnInfo=(String)result;
                            String realInfo = null;
                            // Strips the wrapper: "callback( {"unionid":"u"} );\n" becomes
                            // {"unionid":"u"} after both replacements and the trim. A bare object
                            // is only trimmed, and any other text leaves realInfo null.
                            if(rtnInfo.startsWith("callback(") && rtnInfo.endsWith(");\n"))
                            {
                                realInfo=rtnInfo.replace("callback(","");
                                realInfo=realInfo.replace(");\n","");
                                realInfo=realInfo.trim();
                            }
                            else if(rtnInfo.startsWith("{") && rtnInfo.endsWith("}"))
                            {
                                realInfo = rtnInfo.trim();
                            }

                            if(!TextUtils.isEmpty(realInfo))
                            {
                                // A malformed body leaves unionInfo null, which the check below
                                // turns into the unionid error.
                                try
                                {
                                    unionInfo = new JSONObject(realInfo);
                                }
                                catch (JSONException e)
                                {
                                }
                            }
                        }
                        // Success needs a non-empty object with a unionid key. Anything else
                        // clears the stored data.
                        if(unionInfo == null||unionInfo.length()<=0||!unionInfo.has("unionid"))
                        {
                            clear(mContext);
                            if (loginQQ != null) loginQQ.loginError(PlatformActionType.GetUserInfo.ordinal(),"get unionid is failed");
                        }
                        else
                        {
                            LogFile.writeLog(info.toString());
                            // The profile JSON from the earlier step supplies name, gender and
                            // avatar. The user id is then overwritten with the token's openid.
                            PlatformUserInfo userInfo=parseUserinfo(info,unionInfo);
                            userInfo.setUserId(qqUserInfo.getOpenId());
                            // writeUser's result is not checked, and loginComplete is reported
                            // either way.
                            writeUser(mContext, userInfo);

                            if (loginQQ != null) loginQQ.loginComplete(PlatformActionType.GetUserInfo.ordinal(),PlatformType.QQ);
                        }
                    }

                    @Override
                    public void onCancel()
                    {
                        clear(mContext);
                        if (loginQQ != null) loginQQ.loginError(PlatformActionType.GetUserInfo.ordinal(),"get unionId cancel");
                    }
                });
            }
        }
        else
        {
            clear(mContext);
            if (loginQQ != null) loginQQ.loginError(PlatformActionType.GetUserInfo.ordinal(),"result null");
        }
    }

    @Override
    public void onCreate(PlatformType platformType, PlatformActionType loginOrShare)
    {
        // Share actions go to the SDK share call for QQ or QZONE, and a share for any other
        // platform does nothing. Every non-share action runs login.
        if(loginOrShare == PlatformActionType.Share)
        {
            if(platformType == PlatformType.QQ)
            {
                shareQQ();
            }
            else if(platformType == PlatformType.QZONE)
            {
                shareQzone(platformType.getType());
            }
        }
        else
        {
            login();
        }
    }

    private void shareQQ()
    {
        // The shell activity hosts the SDK call. If it is missing or finishing, the fresh share
        // listener's onCancel reports a cancel at once.
        Activity activity=shell;
        mIUiListener= getShareUiListener();
        if(activity == null||activity.isFinishing())
            mIUiListener.onCancel();
        else
        {
            mApi.shareToQQ(activity,param,mIUiListener);
        }
    }
    /**
     * Any platformType other than QZONE_SHARE or QZONE_PUBLISH starts no share and notifies
     * nobody.
     */
    private void shareQzone(int platformType){
        Activity activity=shell;
        mIUiListener= getShareUiListener();
        if(activity == null||activity.isFinishing())
            mIUiListener.onCancel();
        else if(platformType == QZONE_SHARE) {
            mApi.shareToQzone(activity,param,mIUiListener);
        }
        else if(platformType == QZONE_PUBLISH) {
            mApi.publishToQzone(activity, param, mIUiListener);
        }
    }

    /**
     * generate accessToken from the qq login response
     * @param jsonObject  qq  response
     * @return      token
     */
    private QQToken parseToken(JSONObject jsonObject){
        // Returns null for a null object. Otherwise it copies openid, access_token and expires_in
        // as strings and sets the app id to QQ_APP_ID.
        QQToken qqToken=new QQToken(QQ_APP_ID);
        if (jsonObject==null){
            qqToken= null;
        }else {
            qqToken.setAppId(QQ_APP_ID);
            qqToken.setOpenId(JsonUtils.getString(jsonObject,"openid"));
            qqToken.setAccessToken(JsonUtils.getString(jsonObject,"access_token"),
                    JsonUtils.getString(jsonObject,"expires_in"));
        }

        return qqToken;
    }

    /**
     * generate userInfo from the qq user info and unionid responses
     * @return  userInfo
     */
    private PlatformUserInfo parseUserinfo(JSONObject userinfo,JSONObject unionidInfo)
    {
        PlatformUserInfo info=new PlatformUserInfo();
        // A null or empty profile gives a PlatformUserInfo with nothing set, not even the platform
        // name.
        if (userinfo==null||userinfo.length()<=0) ;else
        {
            info.setPlatformName("qq");
            info.setNickname(JsonUtils.getString(userinfo,"nickname"));
            // The two gender strings from the profile become m and f. Empty or any other value
            // becomes n, matching readUser's default.
            String gender=JsonUtils.getString(userinfo,"gender");
            if (TextUtils.isEmpty(gender)){
                gender="n";
            }else {
                if (gender.equals("男")){
                    gender="m";
                }else if (gender.equals("女")){
                    gender="f";
                }else {
                    gender="n";
                }
            }
            info.setGender(gender);
            info.setAvatarUrl(JsonUtils.getString(userinfo,"figureurl_qq_2"));
            // unionidInfo is read without a null check. requestUserUnionid calls this only after
            // confirming it has a unionid key.
            info.setUnionid(unionidInfo.optString("unionid"));
        }
        return info;
    }


    private IUiListener getShareUiListener()
    {
        // Each callback picks QZONE or QQ from isQzone at the moment it fires and passes it to
        // shareListener, if one is set.
        return new IUiListener(){
            @Override
            public void onError(UiError error)
            {
                PlatformType platformType;
                if(isQzone){
                    platformType=PlatformType.QZONE;
                }else {
                    platformType =PlatformType.QQ;
                }
                if (shareListener!=null) shareListener.onShareError(platformType,error.errorMessage);
            }

            @Override
            public void onComplete(Object result)
            {
                // On success, the platform's display name is passed along as the description.
                String desc;
                PlatformType platformType;
                if(isQzone){
                    desc=PlatformType.QZONE.getPlatformName();
                    platformType=PlatformType.QZONE;
                }else {
                    desc=PlatformType.QQ.getPlatformName();
                    platformType =PlatformType.QQ;
                }
                if (shareListener != null)
                    shareListener.onSuccess(platformType,mContext,desc);
            }

            @Override
            public void onCancel()
            {
                PlatformType platformType;
                if(isQzone){
                    platformType = PlatformType.QZONE;
                }else {
                    platformType = PlatformType.QQ;
                }

                if (shareListener!=null) shareListener.onShareCancel(platformType);
            }
        };
    }

    /**
     * Subclasses the SDK UserInfo to reuse the token it holds for the unionid request and the
     * openid.
     */
    private class InnerQQUserInfo extends UserInfo
    {
        InnerQQUserInfo(Context context, QQToken qqToken)
        {
            super(context, qqToken);
        }

        void getUserUnionid(final IUiListener listener)
        {
            // Without a valid session, no request is made and the listener's onError gets null
            // synchronously.
            if (mToken!=null&&mToken.isSessionValid())
            {
                PlatformExecutor executor=new PlatformExecutor();
                PlatformExecutor.Params param=executor.new Params();
                param.add("access_token",mToken.getAccessToken());
                // Asks /oauth2.0/me, with a GET, for the unionid alongside the access token.
                param.add("unionid","1");
                executor.setHost(HttpConfig.signInHost("https://graph.qq.com")).setApi("/oauth2.0/me").setMethodEnum(HttpMethodEnum.GET).setParams(param).setRequestListener(new PlatformExecutor.IWechatRequestListener(){
                    // The executor answers on its worker thread; the listener is told on the UI
                    // thread, as the SDK's listeners are.
                    @Override
                    public void onRequestSuccess(final String result)
                    {
                        new Task(0, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int what, Object[] objects) {
                                if (listener!=null) listener.onComplete(result);
                            }
                        }).postToUI();
                    }

                    @Override
                    public void onRequestFail(String errorMsg)
                    {
                        // Failures reach the listener as onError(null), so errorMsg is not passed
                        // on.
                        new Task(0, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int what, Object[] objects) {
                                if (listener!=null) listener.onError(null);
                            }
                        }).postToUI();
                    }
                }).execute();
            }
            else
            {
                if (listener!=null) listener.onError(null);
            }
        }

        public String getOpenId()
        {
            // Exposes the openid of the token held by the SDK base class; it is saved as the user
            // id.
            return mToken.getOpenId();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the last listener set. Before any is set, null is passed.
        Tencent.onActivityResultData(requestCode,resultCode,data,mIUiListener);
    }

    public void proccessOnActivityResult(int requestCode,int resultCode,Intent data)
    {
        // Forwards only when the request code is 11101 or the result is RESULT_OK; all other
        // results are dropped.
        if (requestCode == 11101 || resultCode == Activity.RESULT_OK) Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
    }
}
