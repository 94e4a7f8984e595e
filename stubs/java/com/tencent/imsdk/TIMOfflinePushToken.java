// Tencent IM replacement (in process): a vendor push token given to the IM service.
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    final long bussid;
    final String token;

    public TIMOfflinePushToken(long bussid, String token) {
        this.bussid = bussid;
        this.token = token;
    }
}
