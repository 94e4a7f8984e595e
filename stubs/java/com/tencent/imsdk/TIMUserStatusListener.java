// Tencent IM replacement (in process): user status listener (no other device logs in here).
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
