// Stand-in for the Sina Weibo SDK: signs in as a user who grants access (id and token made per request); shares are reported as sent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * A share is sent at once; the result comes back as Weibo returns it, as a new intent to the
 * sharing activity (FLAG_ACTIVITY_SINGLE_TOP), which hands it to doResultIntent.
 */
public class WbShareHandler {
    private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    private static final int OK = 0, CANCEL = 1;
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        final int code = message != null && message.textObject != null ? OK : 2;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, activity.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(EXTRA_ERRCODE, code));
            }
        });
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(EXTRA_ERRCODE)) return;
        int code = intent.getIntExtra(EXTRA_ERRCODE, -1);
        if (code == OK) callback.onWbShareSuccess();
        else if (code == CANCEL) callback.onWbShareCancel();
        else callback.onWbShareFail();
    }
}
