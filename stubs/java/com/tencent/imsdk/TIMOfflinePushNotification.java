// Tencent IM replacement (in process): an offline push notification.
package com.tencent.imsdk;

public class TIMOfflinePushNotification {
    private String title = "";

    public String getTitle() {
        return title;
    }
}
