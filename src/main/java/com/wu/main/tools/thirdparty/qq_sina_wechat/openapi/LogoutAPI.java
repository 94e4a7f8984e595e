/*
 * Calls the Weibo OAuth revoke endpoint for the access token given to the base class.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class LogoutAPI extends AbsOpenAPI {
    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";
    
    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}


    public void logout(RequestListener listener) {
        // Only the app key is added to the parameters, and the reply arrives asynchronously on the
        // given listener.
        WeiboParameters params = new WeiboParameters(mAppKey);
        requestAsync(REVOKE_OAUTH_URL, params, HTTPMETHOD_POST, listener);
    }
}
