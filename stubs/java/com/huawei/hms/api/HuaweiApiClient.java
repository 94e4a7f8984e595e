// Stand-in for the Huawei HMS SDK: connects to nothing; no pushes arrive.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiClient {
    public HuaweiApiClient(Context context) {
    }

    /** 0: connected. */
    public int connect() {
        return 0;
    }

    public void enableReceiveNormalMsg(boolean enable) {
    }

    public void enableReceiveNotifyMsg(boolean enable) {
    }
}
