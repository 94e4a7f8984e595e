// Stand-in for the QQ SDK: signs in as a user who grants access (openid and token made per request); shares are reported as sent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/** login grants access at once; shares succeed; results reach the listener on the main thread. */
public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void setOpenId(String openId) {
    }

    public void setAccessToken(String token, String expiresIn) {
    }

    public void logout(Context context) {
    }

    public void releaseResource() {
    }

    /** The QQ client counts as installed. */
    public boolean isSupportSSOLogin(Activity activity) {
        return true;
    }

    /** Answers {openid, access_token, expires_in} for a new user; 0: the request was made. */
    public int login(Activity activity, String scope, IUiListener listener) {
        try {
            complete(listener, new JSONObject()
                    .put("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase())
                    .put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase())
                    .put("expires_in", "7776000").put("ret", 0));
        } catch (JSONException ignored) {
        }
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shared(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shared(listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        shared(listener);
    }

    /** Results were already delivered. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void shared(IUiListener listener) {
        try {
            complete(listener, new JSONObject().put("ret", 0));
        } catch (JSONException ignored) {
        }
    }

    public static void complete(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(response);
            }
        });
    }
}
