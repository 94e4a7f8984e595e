// Stand-in for the Sina Weibo SDK: signs in as a user who grants access (id and token made per request); shares are reported as sent.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the open API as Weibo would for the user a token was granted to: users/show gives that
 * user, friendships/friends none, statuses/* and revokeoauth2 succeed. Requests without a token,
 * and other paths, fail.
 */
public class AsyncWeiboRunner {
    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, final WeiboParameters params, String httpMethod, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(answer(url, params));
                } catch (Exception e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }

    private static String answer(String url, WeiboParameters params) throws JSONException {
        if (TextUtils.isEmpty((String) params.get("access_token"))) {
            return fail("{\"error_code\":10006,\"error\":\"source paramter(appkey) is missing\"}");
        }
        if (url.contains("/users/show")) {
            String uid = String.valueOf(params.get("uid"));
            return new JSONObject().put("id", Long.parseLong(uid)).put("idstr", uid)
                    .put("screen_name", "微博用户" + uid.substring(uid.length() - 4)).put("gender", "n")
                    .put("avatar_large", "").put("avatar_hd", "").toString();
        }
        if (url.contains("/friendships/friends")) {
            return new JSONObject().put("users", new JSONArray()).put("next_cursor", 0).toString();
        }
        if (url.contains("/statuses/")) {
            return new JSONObject().put("id", System.currentTimeMillis()).put("text", params.get("status")).toString();
        }
        if (url.contains("revokeoauth2")) {
            return "{\"result\":\"true\"}";
        }
        return fail("{\"error_code\":10014,\"error\":\"unknown api\"}");
    }

    private static String fail(String message) {
        throw new WeiboException(message);
    }
}
