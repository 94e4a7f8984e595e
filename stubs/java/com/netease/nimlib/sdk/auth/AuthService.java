// Stand-in for the NetEase AV chat SDK: lets the app's code run; no calls are made.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    /** Any account logs in. */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();

    AbortableFuture<Void> kickOtherClient(OnlineClient client);
}
