package com.wu.main.app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.app.utils.ScreenUtils;
import com.wu.main.model.data.talk.single.NetEaseManager;
import com.wu.main.tools.haochang.http.HttpClientEx;
import com.wu.main.tools.haochang.http.client.AsyncHttpClient;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.task.TaskManager;
import com.wu.main.tools.thirdparty.talkingdata.TalkingDataManager;
import com.wu.main.widget.card.CardConfig;

/**
 * The app's base: the application context, the activity in front, the shared HTTP client and the
 * practice timer, and the one-time set-up of the libraries the app uses.
 */
public class BaseApplication extends Application {

    public static Context appContext;

    /**
     * The activity last resumed; set by BaseActivity.
     */
    public static Activity currentActivity;

    /**
     * Where to go once login completes (opened from a link before the user was logged in).
     */
    public static Intent pendingIntent;

    public static AsyncHttpClient appHttpClient;

    /**
     * True while an activity of the app is in front; false once the last started one stops.
     */
    public static boolean isActive;

    public static boolean isCameraOpen;

    private static long timingStart;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        EventProxy.init();
        TaskManager.init(this);
        DeviceConfig.init();
        AppConfig.init();
        appHttpClient = HttpClientEx.getHttpClient();
        LoadImageUtils.initImageLoader(appContext);
        CardConfig.initConfig(appContext);
        ScreenUtils.registerListener();
        new TalkingDataManager().init();
        NetEaseManager.init(appContext);
        NetEaseManager._ins().register();
    }

    public static boolean isActive() {
        return isActive;
    }

    /**
     * Starts the practice timer.
     */
    public static void startTiming() {
        timingStart = SystemClock.elapsedRealtime();
    }

    /**
     * Stops the practice timer.
     *
     * @return the seconds since startTiming, 0 when it was not running
     */
    public static int stopTimeing() {
        if (timingStart == 0) {
            return 0;
        }
        int seconds = (int) ((SystemClock.elapsedRealtime() - timingStart) / 1000);
        timingStart = 0;
        return seconds;
    }
}
