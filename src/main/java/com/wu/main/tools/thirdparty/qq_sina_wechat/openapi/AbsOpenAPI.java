/*
 * Base class for the Weibo OpenAPI wrappers. A subclass builds WeiboParameters with the app key,
 * picks a URL under API_SERVER and an HTTP method, then calls requestAsync. requestAsync adds the
 * access token and passes the request to the SDK's AsyncWeiboRunner, which delivers the reply to
 * the RequestListener. The context, app key and token are fixed at construction and shared by each
 * request.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博 OpenAPI 接口的基类：请求带上 access_token，经由 SDK 异步发出，结果回调 listener
 */
public abstract class AbsOpenAPI {
    protected static final String API_SERVER = "https://api.weibo.com/2";
    protected static final String HTTPMETHOD_POST = "POST";
    protected static final String HTTPMETHOD_GET = "GET";

    protected final Context mContext;
    protected final String mAppKey;
    protected final Oauth2AccessToken mAccessToken;

    public AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mContext = context;
        mAppKey = appKey;
        mAccessToken = accessToken;
    }

    protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        // A missing token is sent as an empty access_token instead of skipping the request.
        params.put("access_token", mAccessToken == null ? "" : mAccessToken.getToken());
        new AsyncWeiboRunner(mContext).requestAsync(url, params, httpMethod, listener);
    }
}
