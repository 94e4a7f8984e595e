// Tencent IM replacement (in process): offline push listener (no pushes arrive in process).
package com.tencent.imsdk;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
