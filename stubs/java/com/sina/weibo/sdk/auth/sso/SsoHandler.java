// Stand-in for the Sina Weibo SDK: signs in as a user who grants access (id and token made per request); shares are reported as sent.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.Random;
import java.util.UUID;

/** The user grants access at once: a new numeric uid and token, valid for 30 days. */
public class SsoHandler {
    private static final Random RANDOM = new Random();

    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        final Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(String.valueOf(1000000000L + RANDOM.nextInt(1000000000)));
        token.setToken(UUID.randomUUID().toString().replace("-", ""));
        token.setExpiresTime(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(token);
            }
        });
    }

    /** Results were already delivered by authorize. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
