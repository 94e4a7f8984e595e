// Stand-in for the QQ SDK: signs in as a user who grants access (openid and token made per request); shares are reported as sent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.common.AssistActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * login grants access at once, to the listener on the main thread; a share goes to the QQ client
 * (AssistActivity, started for a result) and its answer reaches the listener through
 * onActivityResultData, as the caller's onActivityResult hands it over.
 */
public class Tencent {
    private static final int REQUEST_QQ_SHARE = 10103, REQUEST_QZONE_SHARE = 10104;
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
        activity.startActivityForResult(new Intent(activity, AssistActivity.class), REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, AssistActivity.class), REQUEST_QZONE_SHARE);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, AssistActivity.class), REQUEST_QZONE_SHARE);
    }

    /** A share's answer: sent (its response), else cancelled; true if the result was a share's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(AssistActivity.RESPONSE)));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        } else {
            listener.onCancel();
        }
        return true;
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
