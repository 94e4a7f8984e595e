// Stand-in for the NetEase AV chat SDK: lets the app's code run; no calls are made.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    static StatusCode status = StatusCode.UNLOGIN;

    public static void init(Context context, LoginInfo info, SDKOptions options) {
    }

    public static StatusCode getStatus() {
        return status;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class) return (T) NIMSDK.getAuthService();
        if (clazz == AuthServiceObserver.class) return (T) new AuthServiceObserver();
        throw new IllegalArgumentException(clazz.getName());
    }
}
