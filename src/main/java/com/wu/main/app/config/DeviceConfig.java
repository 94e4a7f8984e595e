/*
 * Records device facts in static fields when init runs: screen size, density and status bar height
 * from resources, the Android id, model and OS version from the platform, and the country and
 * network codes split from the network operator string. chickEnvironment then checks the cached
 * API level and pixel size against the minimums declared here. Getters only return cached values,
 * turning null strings into "", so reads before init, or with BaseApplication.appContext null,
 * give the field defaults.
 */
package com.wu.main.app.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.utils.NetworkUtils;

import java.util.Locale;

/**
 * <p>
 * 描述：设备相关 全局变量
 * </p>
 */

public class DeviceConfig {
    /**
     * chickEnvironment checks all three minimums together; the pixel limits apply to widthPixels
     * and heightPixels as reported, not to dp.
     */
    private static final int minVersion = 14; // APP支持的系统最低版本
    private static final int minWidthPixels = 540; // APP支持的手机最低 宽度像素
    private static final int minHeightPixels = 960; // APP支持的手机最低 高度像素

    // 设备运营商
    private static String deviceMCC = "";
    private static String deviceMNC = "";

    private static String mId; // 设备ID
    private static String mModel; // 当前设备型号
    private static int sysVersionCode = 0;// 系统版本号
    private static String mVersionName;// 当前设备版本号
    private static int mDisplayWidthPixels = 0; // 屏幕的实际宽度尺寸
    private static int mDisplayHeightPixels = 0; // 屏幕的实际高度尺寸
    /**
     * Default that stays if display metrics cannot be read or init never runs.
     */
    private static float screen_density = 1.5f;  // 屏幕密度
    private static int mStatusBarHeight = 0;  //状态栏高度

    /**
     * <p>
     * description：初始化设备环境
     * </p>
     */
    public static void init() {
        // Without an application context nothing is read, so every field keeps its default.
        if (BaseApplication.appContext != null) {
            try {
                Resources res = BaseApplication.appContext.getResources();
                mDisplayWidthPixels = res.getDisplayMetrics().widthPixels;
                mDisplayHeightPixels = res.getDisplayMetrics().heightPixels;
                // 密度因子
                screen_density = res.getDisplayMetrics().density;
                // The status bar height is read by reflection on an internal resource class. A
                // failure here leaves the status bar height at 0 and keeps the screen size.
                try {
                    Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                    Object object = clazz.newInstance();
                    int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
                    mStatusBarHeight = res.getDimensionPixelSize(height);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Zero sizes make chickEnvironment return false, because 0 is below both pixel
                // minimums.
                mDisplayWidthPixels = 0;
                mDisplayHeightPixels = 0;
            }

            // These platform reads still run when the display block above has failed.
            mId = getAndroidId();
            mModel = Build.MODEL;//硬件型号
            mVersionName = Build.VERSION.RELEASE;//系统版本号，即：android4.3
            sysVersionCode = Build.VERSION.SDK_INT;//获取当前设备系统版本号 api

            TelephonyManager tel = (TelephonyManager) BaseApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getNetworkOperator();
            // The operator string starts with the three-digit MCC and the rest is the MNC, e.g.
            // "31026" gives MCC "310" and MNC "26"; strings of three characters or fewer leave
            // both empty.
            if (!TextUtils.isEmpty(networkOperator)
                    && networkOperator.length() > 3) {
                try {
                    deviceMCC = networkOperator.substring(0, 3);
                    deviceMNC = networkOperator.substring(3);
                } catch (StringIndexOutOfBoundsException e) {
                    deviceMCC = "";
                    deviceMNC = "";
                }
            }
            // Runs last, and only when the application context is present.
            NetworkUtils.init();
        }
    }

    /**
     * <p>
     * description：检测设备系统版本和显示尺寸
     * </p>
     */
    public static boolean chickEnvironment() {
        boolean _returnVal = false;

        System.out.println("DeviceConfig.chickEnvironment  " + sysVersionCode+"-"+mDisplayWidthPixels+"-"+mDisplayHeightPixels);
        System.out.println("DeviceConfig.chickEnvironment  " + "屏幕信息 "+DipPxConversion.pxToDip(BaseApplication.appContext,mDisplayWidthPixels)+"-"+DipPxConversion.pxToDip(BaseApplication.appContext,mDisplayHeightPixels));
        // Example: API 19 with a 720x1280 screen passes, while a 480x854 screen fails on width at
        // any API level.
        if (sysVersionCode >= minVersion) {

            if (mDisplayWidthPixels >= minWidthPixels && mDisplayHeightPixels >= minHeightPixels) {
                _returnVal = true;
            }
        }
        return _returnVal;
    }

    /**
     * get DisplayWidthPixels
     */
    public static int displayWidthPixels() {
        return mDisplayWidthPixels;
    }

    /**
     * get DisplayHeightPixels
     */
    public static int displayHeightPixels() {
        return mDisplayHeightPixels;
    }

    public static int statusBarHeight() {
        return mStatusBarHeight;
    }

    public static float getScreen_density() {
        return screen_density;
    }


    /**
     * Unique Device Identifier
     */
    public static String getId() {
        return mId == null ? "" : mId;
    }


    /**
     * 获取当前设备屏幕分辨率
     */
    public static String getResolution() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device language, e.g. "1080*1920";
        // before init the result is "0*0".
        return String.format(Locale.ENGLISH, "%d*%d", displayWidthPixels(), displayHeightPixels());
    }

    /**
     * Device Model
     */
    public static String getModel() {
        return mModel == null ? "" : mModel;
    }

    /**
     * get Android sys version
     */
    public static int getSysVersionCode() {
        return sysVersionCode;
    }

    /**
     * Device Version
     */
    public static String getVersionName() {
        return mVersionName == null ? "" : mVersionName;
    }

    /**
     * 获取ANDROID_ID
     */
    private static String getAndroidId() {
        String androidid = Settings.Secure.getString(BaseApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (null == androidid) {
            // Falls back to the System settings table with the same key when the Secure lookup
            // returns null; the result can still be null, which getId turns into "".
            androidid = Settings.System.getString(BaseApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidid;
    }

    public static String getDeviceMCC() {
        return deviceMCC;
    }

    public static String getDeviceMNC() {
        return deviceMNC;
    }


}
