// Tencent IM replacement (in process): the SDK's log, written to android.util.Log.
package com.tencent.imsdk.log;

import android.util.Log;

public class QLog {
    public static void i(String tag, int level, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, int level, String msg) {
        Log.e(tag, msg);
    }
}
