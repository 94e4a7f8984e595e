// Stand-in for the NetEase AV chat SDK: lets the app's code run; no calls are made.
package com.netease.nimlib.sdk.util;

import android.content.Context;

public class NIMUtil {
    /** The app runs in one process. */
    public static boolean isMainProcess(Context context) {
        return true;
    }
}
