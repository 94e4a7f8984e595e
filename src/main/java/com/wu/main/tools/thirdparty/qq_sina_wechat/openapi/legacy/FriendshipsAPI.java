/*
 * Requests one page of the accounts a Weibo user follows, with a GET to /friendships/friends.json.
 * The caller pages through the list by passing back the cursor that the previous reply returned.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.wu.main.tools.thirdparty.qq_sina_wechat.openapi.AbsOpenAPI;

/**
 * 关系接口
 */
public class FriendshipsAPI extends AbsOpenAPI {
    private static final String SERVER_URL_PRIX = API_SERVER + "/friendships";

    public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * 获取用户的关注列表，cursor 为上一页返回的 next_cursor
     */
    public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        params.put("uid", uid);
        params.put("count", count);
        params.put("cursor", cursor);
        // The boolean is sent as a number: true gives trim_status=1 and false gives trim_status=0.
        params.put("trim_status", trimStatus ? 1 : 0);
        requestAsync(SERVER_URL_PRIX + "/friends.json", params, HTTPMETHOD_GET, listener);
    }
}
