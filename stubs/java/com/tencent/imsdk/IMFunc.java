// Tencent IM replacement (in process): helpers of the SDK's internals.
package com.tencent.imsdk;

import android.util.Log;

class IMFunc {
    static String getExceptionInfo(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
