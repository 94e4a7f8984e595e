// Stand-in for the QQ SDK: signs in as a user who grants access (openid and token made per request); shares are reported as sent.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in user's profile, answered for any valid token. */
public class UserInfo {
    protected final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (mToken == null || !mToken.isSessionValid()) {
            if (listener != null) listener.onError(new UiError(100030, "token invalid", null));
            return;
        }
        String id = mToken.getOpenId();
        try {
            Tencent.complete(listener, new JSONObject().put("ret", 0)
                    .put("nickname", "QQ用户" + id.substring(Math.max(0, id.length() - 4)))
                    .put("gender", "男").put("figureurl_qq_2", ""));
        } catch (JSONException ignored) {
        }
    }
}
