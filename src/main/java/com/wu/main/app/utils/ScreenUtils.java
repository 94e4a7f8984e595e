/*
 * Keeps the screen awake with one shared full wake lock and relays screen broadcasts as app
 * events. acquire cancels any pending release and takes the lock if it is not held; release
 * schedules the actual release one second later on the UI thread through a reused Task, so an
 * acquire within that second keeps the lock held. After release the lock is discarded and the next
 * acquire creates a new one. registerListener and unregisterListener control the receiver that
 * turns screen on, off and unlock broadcasts into EVENT_SCREEN_* notifications.
 */
package com.wu.main.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.wu.main.JiaoChangApplication;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.LogFile;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

public class ScreenUtils {
    private static ScreenBroadcastReceiver mScreenReceiver;

    /**
     * Cancelling first stops a release queued by an earlier release call from dropping the lock
     * just taken.
     */
    public static void acquire() {
        if (task != null) {
            task.cancel();
        }
        if (wakeLock == null) {
            if (JiaoChangApplication.appContext != null) {
                PowerManager pm = (PowerManager) JiaoChangApplication.appContext.getSystemService(Context.POWER_SERVICE);
                // A full wake lock keeps the screen at full brightness; if appContext is null no
                // lock is made and acquire does nothing.
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "haochang");
            }
        }

        if (wakeLock != null && !wakeLock.isHeld()) {
            try {
                // Failures while acquiring are printed and otherwise ignored.
                wakeLock.acquire();
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    private static PowerManager.WakeLock wakeLock = null;
    /**
     * One task serves every release call, so cancelling it in acquire covers whichever release is
     * pending.
     */
    private static Task task = null;

    /**
     * Calling this again before the second has passed posts the same task again.
     */
    public static void release() {
        if (task == null) {
            task = new Task(1, taskHandler);
        }

        // 延迟一秒释放屏幕锁
        task.postToUI(1000L);
    }

    private static ITaskHandler taskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int msgId, Object[] params) {
            // The lock is released and cleared only if it is still held; otherwise the reference
            // is kept for the next acquire.
            if (wakeLock != null && wakeLock.isHeld()) {
                try {
                    wakeLock.release();
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
                wakeLock = null;
            }
        }
    };

    /**
     * The receiver object is created once but registered on every call.
     */
    public static void registerListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        if (mScreenReceiver == null) {
            mScreenReceiver = new ScreenBroadcastReceiver();
        }
        BaseApplication.appContext.registerReceiver(mScreenReceiver, filter);
    }

    /**
     * Must follow registerListener; Android rejects unregistering a receiver that is not
     * registered.
     */
    public static void unregisterListener() {
        BaseApplication.appContext.unregisterReceiver(mScreenReceiver);
    }

    public static boolean getScreenState() {
        PowerManager manager = (PowerManager) BaseApplication.appContext.getSystemService(Context.POWER_SERVICE);
        return manager.isScreenOn();
    }

    private static class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the three registered ones send no event.
            action = intent.getAction();
            LogFile.writeLog("ScreenUtils.onReceive() " + action);
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                EventProxy.notifyEvent(IEventConstant.EVENT_SCREEN_ON);

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                EventProxy.notifyEvent(IEventConstant.EVENT_SCREEN_OFF);

            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                EventProxy.notifyEvent(IEventConstant.EVENT_SCREEN_PRESENT);
            }
        }
    }
}
