// Stand-in for the TalkingData analytics SDK: records nothing.
package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Only init acts, saving the application context in ab.
 */
public class TCAgent {
    public static boolean LOG_ON;

    public static void init(Context context, String appId, String channel) {
        ab.mContext = context.getApplicationContext();
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void setPushDisabled() {
    }

    public static void onPageStart(Context context, String name) {
    }

    public static void onPageEnd(Context context, String name) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
