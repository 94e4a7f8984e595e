// Stand-in for the Sina Weibo SDK: signs in as a user who grants access (id and token made per request); shares are reported as sent.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
