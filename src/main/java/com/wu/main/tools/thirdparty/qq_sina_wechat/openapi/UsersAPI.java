/*
 * Fetches one Weibo user's profile: show sends the uid with a GET to /users/show.json through
 * requestAsync, and the JSON reply reaches the listener, where User.parse can read it.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 用户接口
 */
public class UsersAPI extends AbsOpenAPI {
    private static final String SERVER_URL_PRIX = API_SERVER + "/users";

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * 根据用户ID获取用户信息
     */
    public void show(long uid, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        params.put("uid", uid);
        requestAsync(SERVER_URL_PRIX + "/show.json", params, HTTPMETHOD_GET, listener);
    }
}
