/*
 * Posts Weibo statuses. update sends text with an optional location to /statuses/update.json, and
 * share adds a Bitmap and posts to /statuses/share.json; both use POST through requestAsync.
 * buildParams is the shared step: it sets status and adds lat and long only when they are
 * non-empty.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博接口：发布文字微博、带图微博
 */
public class StatusesAPI extends AbsOpenAPI {
    private static final String SERVER_URL_PRIX = API_SERVER + "/statuses";

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * 发布一条微博，纬度、经度为空时不带位置
     */
    public void update(String content, String lat, String lon, RequestListener listener) {
        WeiboParameters params = buildParams(content, lat, lon);
        requestAsync(SERVER_URL_PRIX + "/update.json", params, HTTPMETHOD_POST, listener);
    }

    /**
     * 发布一条带图片的微博
     */
    public void share(String content, Bitmap bitmap, RequestListener listener) {
        WeiboParameters params = buildParams(content, null, null);
        // The picture goes in under pic. share passes null for both coordinates, so it never sends
        // a location.
        params.put("pic", bitmap);
        requestAsync(SERVER_URL_PRIX + "/share.json", params, HTTPMETHOD_POST, listener);
    }

    private WeiboParameters buildParams(String content, String lat, String lon) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        params.put("status", content);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves the key out. The
        // longitude is sent under the key long, not lon.
        if (!TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
        }
        if (!TextUtils.isEmpty(lon)) {
            params.put("long", lon);
        }
        return params;
    }
}
