/*
 * Static helpers for app-wide concerns: ending the process, reading and writing settings through
 * HelperUtils, checking whether the app is in front, reopening its main screen and opening its
 * store page. The settings methods are thin get/set pairs over string keys, so a key must match
 * between its getter and setter. App-scoped values use the app helper store, while messaging
 * accounts use a separate user-scoped store. Opening the store page tries the Play Store app first
 * and falls back to a browser.
 */
package com.wu.main.app.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.dravoza.haochang.utils.CollectionUtils;
import com.umeng.analytics.MobclickAgent;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.util.List;

/**
 * @ClassName: AppUtils
 * @Description: 应用层通用方法集，方法放在此类中，需检查一定有用。
 */
public class AppUtils {
	
    /**
     * 关闭应用。
	 */
	public static void closeApp(){
		//友盟统计：进程结束前保存统计数据
		MobclickAgent.onKillProcess(BaseApplication.appContext);
		// Posted as a Task so that the kill runs on the UI thread after the analytics call has
		// returned.
		new Task(0, new ITaskHandler() {
			
			@Override
			public void handler(Task task, int errno, Object[] extras) {
				//关闭app
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).postToUI(500L);// 延时500ms，有可能有activity未关闭
	}
    
    /**
     * 重置App架构中的配置信息
     */
    public static void resetApp() {
        // Clears every app-scoped key, including the server time difference and the app source;
        // user-scoped values stay.
        HelperUtils.getHelperAppInstance().removeAll();
    }
    
    /**
     * 重置App架构中的配置信息
     * @param key 重置的字段
     */
    public static void resetAppInfo(String key) {
        HelperUtils.getHelperAppInstance().remove(key);
    }

    /** 获取服务器时差 */
    public static long getServerTimeDiff() {
        // Defaults to 0 when never set, meaning no difference from local time.
        return HelperUtils.getHelperAppInstance().getLValue("serverDifference", 0L);
    }

    /** 设置服务器时差 */
    public static boolean setServerTimeDiff(long serverDiff) {
        return HelperUtils.getHelperAppInstance().setValue("serverDifference", serverDiff);
    }

    /**
     * 设置app的配置源信息
     * @param appSource 配置源的字符串
     */
    public static boolean setAppSource(String appSource) {
        // The in-memory config is updated before the value is saved, so it changes even if the
        // save returns false.
        AppConfig.initAppInfo(appSource);
        return HelperUtils.getHelperAppInstance().setValue("app_source_info", appSource);
    }
    
    /**
     * app的配置源信息
     */
    public static String getAppSource() {
        // When nothing is stored, a built-in JSON document with imageUrl, appList, examine and
        // downloadUrl fields is returned.
        return HelperUtils.getHelperAppInstance().getSValue("app_source_info",
                "{ \"imageUrl\": \"https://files-a.example/file/imageOriginal/\", \"appList\": [ { \"name\": \"\\u793a\\u4f8b\\u5e94\\u7528\", \"logo\": \"https://files-b.example/file/applications/201703/1488945956.png\", \"slogan\": \"slogan\\u5f88\\u957f\\u5f88\\u957f\\u5f88\\u957f22\", \"downloadUrl\": \"http://activity.example/apk/App4.3.2.apk\" }, { \"name\": \"\\u793a\\u4f8b\\u5e94\\u7528\\u4e8c\", \"logo\": \"https://files-b.example/file/applications/201703/1488946066.png\", \"slogan\": \"slogan\\u5f88\\u957f\\u5f88\\u957f\\u5f88\\u957f11\", \"downloadUrl\": \"http://activity.example/apk/App4.3.2.apk\" } ], \"examine\": \"0\", \"downloadUrl\": \"https://files-a.example/file/download/\" }");
    }

    /** 声音准备电话状态的页面入口保存 */
    public static boolean setVoiceStabilityFirstEntrance(boolean isFirst) {
        return HelperUtils.getHelperAppInstance().setValue("voice_stability_first_entrance", isFirst);
    }

    /** 声音准备电话状态的页面入口获取 */
    public static boolean getVoiceStabilityFirstEntrance() {
        // Defaults to true, so the entrance counts as first until it is set to false.
        return HelperUtils.getHelperAppInstance().getBValue("voice_stability_first_entrance", true);
    }

    /** 网易信息取得 */
    public static String getNetEaseAccount() {
        // Null when no account has been stored.
        return HelperUtils.getHelperUserInstance().getSValue("net_ease_account", null);
    }

    /** 网易信息取得 */
    public static String getNetEaseToken() {
        return HelperUtils.getHelperUserInstance().getSValue("net_ease_token", null);
    }

    /** 设置TIM注册到腾讯服务器的唯一账户ID */
    public static boolean setTIMAccount(String timAccount) {
        return HelperUtils.getHelperUserInstance().setValue("tim_account", timAccount);
    }

    /** 获取TIM注册到腾讯服务器的唯一账户ID */
    public static String getTIMAccount() {
        return HelperUtils.getHelperUserInstance().getSValue("tim_account", null);
    }

    /** 网易信息设置 */
    public static boolean setNetEaseInto(String account, String token) {
        // Because && short-circuits, the token is written only if the account write succeeds, and
        // the result is true only when both writes succeed.
        return HelperUtils.getHelperUserInstance().setValue("net_ease_account", account)
                && HelperUtils.getHelperUserInstance().setValue("net_ease_token", token);
    }

    /** 判断程序是否在前台显示 */
    public static boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) BaseApplication
                .appContext.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = BaseApplication.appContext
                .getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null list is treated as not being in front.
        if (appProcesses == null)
            return false;

        // Only a process named exactly as the package and of foreground importance counts;
        // processes with other names are not matched.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断程序是否在后台
     */
    public static boolean isAppInBackground() {
        // Stays false when the task list is empty.
        boolean isInBackground = false;

        ActivityManager am = (ActivityManager) BaseApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the top task is requested; the app counts as in the background when that task's top
        // activity belongs to another package.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (!taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            if (!topActivity.getPackageName().equals(BaseApplication.appContext.getPackageName())) {
                isInBackground = true;
            } else {
                isInBackground = false;
            }
        }

        return isInBackground;
    }
    
    /**
     * onResume，暂时未启动进程重新启动,只会打开主界面
     * @param context
     */
    public static void onResume(Context context){
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no current activity the main screen starts as a new task, which Android needs when
        // starting from a non-activity context; otherwise it opens in the existing task.
        if(null == BaseApplication.currentActivity){
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(launchIntent);
    }

    /**
     * 是否是谷歌打包
     * @return 是则返回true，否则返回false。
     */
    public static boolean isGooglePlay(){

        return !TextUtils.isEmpty("yingyongbao") && "yingyongbao".equals("play.google.com");
    }

    /**
     * 跳转谷歌商店
     * @param appPackageName 当前应用程序包名
     */
    public static void toGooglePlay(String appPackageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appPackageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tying the intent to the Play Store app makes startActivity throw
            // ActivityNotFoundException when that app is missing, which leads to the browser
            // fallback.
            intent.setPackage("com.android.vending");
            BaseApplication.appContext.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Google商店未安装
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            PackageManager pm = BaseApplication.appContext.getPackageManager();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
            // Typed as text/html so that the query below lists only apps that handle web pages.
            browserIntent.setDataAndType(uri, "text/html");
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 获取系统里面所有能打开url的app的包名(如Chrom和浏览器就可以打开http://www.baidu.com这样的url)
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(browserIntent, 0);

            if(CollectionUtils.isEmpty(resolveInfoList)){
                return;
            }

            // At most the first ten handlers are checked.
            if(resolveInfoList.size() > 10){
                resolveInfoList = resolveInfoList.subList(0, 10);
            }
            for(ResolveInfo resolveInfo : resolveInfoList){
                if(resolveInfo == null || resolveInfo.activityInfo == null){
                    continue;
                }
                // The first handler whose activity class name contains Browser opens the store
                // page; if none matches, nothing is opened.
                if(!TextUtils.isEmpty(resolveInfo.activityInfo.name) && resolveInfo.activityInfo.name.contains("Browser")){
                    // Starts from that package's launch intent, then retargets it to the matching
                    // activity with the store URI.
                    browserIntent = pm.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                    ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    browserIntent.setComponent(componentName);
                    browserIntent.setData(uri);
                    BaseApplication.appContext.startActivity(browserIntent);
                    return;
                }
            }
        }
    }

    /**
     * 跳转谷歌商店(本应用)
     */
    public static void toJiaoChangGooglePlay() {
        // Opens the store page of this app's own package.
        toGooglePlay(BaseApplication.appContext.getPackageName());
    }
}
