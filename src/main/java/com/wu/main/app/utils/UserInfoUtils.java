/*
 * Login-state helpers built on the inherited user store: isLogin checks it, clearUser tears down
 * the local, third-party and IM sessions, and the loginComplete overloads open the main screen
 * after sign-in. Both overloads first fire an asynchronous annotation-name request whose result is
 * written into the user info later, then launch JiaoChangActivity. Any pending intent held in
 * BaseApplication is stacked on top of it, and the field is cleared so that intent is delivered
 * once.
 */
package com.wu.main.app.utils;

import android.content.Context;
import android.content.Intent;

import com.wu.main.JiaoChangActivity;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.model.data.talk.single.NetEaseManager;
import com.wu.main.model.info.app.LoginCompleteAction;
import com.wu.main.model.info.user.AnnotationNameInfo;
import com.wu.main.tools.thirdparty.im.TalkManager;
import com.wu.main.tools.thirdparty.qq_sina_wechat.qq.QqUtils;
import com.wu.main.tools.thirdparty.qq_sina_wechat.sina.SinaWeiboUtils;
import com.wu.main.tools.thirdparty.qq_sina_wechat.wechat.WeChat;

import java.util.List;

public class UserInfoUtils extends BaseUserInfo {

    /**
     * A positive user id and a stored token are both required; either one alone counts as logged
     * out.
     */
    public static boolean isLogin() {
        return getUserId() > 0 && isTokenExist();
    }

    /**
     * 注销账号
     */
    public static void clearUser() {
        // Local stores are wiped first, then the QQ, WeChat and Weibo login data, then both IM
        // connections.
        HelperUtils.getHelperUserInstance().removeAll();
        BaseUserInfo.clearUserInfo();
        QqUtils.clear(BaseApplication.appContext);
        WeChat.clear(BaseApplication.appContext);
        SinaWeiboUtils.clear(BaseApplication.appContext);
        TalkManager.logout();
        NetEaseManager.logout();
    }

    public static void loginComplete(Context context, LoginCompleteAction action) {
        requestAnnotationName();
        Intent intent = new Intent(context, JiaoChangActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so the main screen becomes its root and back
        // cannot return to earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (action != null) {
            intent.putExtra(IntentConstant.IntentKey_login_action, action);
        }
        if (BaseApplication.pendingIntent == null) {
            context.startActivity(intent);
        } else {
            // startActivities places the last intent on top, so the pending screen opens above the
            // main one and back leads to the main screen.
            Intent[] intents = {intent, BaseApplication.pendingIntent};
            context.startActivities(intents);
            BaseApplication.pendingIntent = null;
        }
    }

    public static void loginComplete(Context context) {
        requestAnnotationName();
        Intent intent = new Intent(context, JiaoChangActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (BaseApplication.pendingIntent == null) {
            context.startActivity(intent);
        } else {
            Intent[] intents = {intent, BaseApplication.pendingIntent};
            context.startActivities(intents);
            BaseApplication.pendingIntent = null;
        }
    }

    private static void requestAnnotationName() {
        LoginData loginData = new LoginData(BaseApplication.appContext);
        loginData.getAnnotationName(new LoginData.IOnAnnotationnameListener() {
            @Override
            public void onSuccess(List<AnnotationNameInfo> annotationNameList) {
                getUserInfo().setAnnotationNameList(annotationNameList);
            }

            // Failures are ignored, so the annotation-name list in the user info is left as it
            // was.
            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }

        });
    }
}
