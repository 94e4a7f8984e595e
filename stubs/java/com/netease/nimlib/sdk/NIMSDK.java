// Stand-in for the NetEase AV chat SDK: lets the app's code run; no calls are made.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;

public class NIMSDK {
    private static final AuthService AUTH = new AuthService() {
        @Override
        public AbortableFuture<LoginInfo> login(LoginInfo info) {
            // Any non-empty account logs in and the token is never checked, whereas NetEase's SDK
            // authenticates with its servers.
            boolean ok = info != null && info.getAccount() != null && !info.getAccount().isEmpty();
            if (ok) NIMClient.status = StatusCode.LOGINED;
            return new AbortableFuture<>(ok, info);
        }

        @Override
        public void logout() {
            NIMClient.status = StatusCode.UNLOGIN;
        }

        @Override
        public AbortableFuture<Void> kickOtherClient(OnlineClient client) {
            return new AbortableFuture<>(true, null);
        }
    };

    public static AuthService getAuthService() {
        return AUTH;
    }
}
