/*
 * Wraps the TalkingData TCAgent analytics SDK. The instance method init registers the application
 * context and channel, enables uncaught-exception reporting and logging, and disables push. The
 * static hooks report page start, page end and custom events, skipping the call when the context
 * is null or reporting is disabled.
 */
package com.wu.main.tools.thirdparty.talkingdata;

import android.content.Context;
import android.text.TextUtils;

import com.tendcloud.tenddata.TCAgent;
import com.wu.main.JiaoChangApplication;
import com.wu.main.app.config.AppConfig;

/**
 * Talking Data 统计
 */
public class TalkingDataManager {
    /**
     * Read by each static hook. Nothing shown here sets it to false.
     */
    private static boolean TALKING_DATA_ENABLE = true;

    public void init() {
        TCAgent.init(JiaoChangApplication.appContext, "YOUR_TALKINGDATA_APP_ID", AppConfig.appChannel());
        TCAgent.setReportUncaughtExceptions(true);
        TCAgent.setPushDisabled();
        TCAgent.LOG_ON = true;
    }

    /**
     * 页面回调
     */
    public static void onResume(Context context, String activityName){
        if(context != null && TALKING_DATA_ENABLE){
            // An empty activityName falls back to the context's class name. onResume and onPause
            // must therefore receive the same name for TalkingData to pair page start with page
            // end.
            TCAgent.onPageStart(context,TextUtils.isEmpty(activityName) ? context.getClass().getName():activityName);
        }
    }

    public static void onPause(Context context, String activityName){
        if(context != null && TALKING_DATA_ENABLE){
            TCAgent.onPageEnd(context,TextUtils.isEmpty(activityName) ? context.getClass().getName():activityName);
        }
    }

    public static void onEvent(Context context, String eventId, String label){
        if(context != null && TALKING_DATA_ENABLE){
            TCAgent.onEvent(context,eventId,label);
        }
    }
}
