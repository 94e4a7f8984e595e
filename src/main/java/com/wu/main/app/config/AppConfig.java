/*
 * Gathers app-wide build and distribution settings into static fields. init reads the channel and
 * test version name from manifest meta-data and the version name and code from the package info.
 * It then passes AppUtils.getAppSource() to initAppInfo, which parses a JSON document for the
 * download and image base URLs and a list of AppListBean entries. The getters only return these
 * fields, so anything read before init runs gets the field defaults.
 */
package com.wu.main.app.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dravoza.haochang.tools.log.Logger;
import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.JiaoChangApplication;
import com.wu.main.app.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 描述：APP 属性配置
 * </p>
 */

public class AppConfig {
    private static String appVersionName = "";  //app版本名称
    private static String appVersionNameForTest = ""; // 内部测试版本号
    private static int appVersionCode = 0; // app版本号
    private static String appChannel = ""; // APP渠道 市场名称
    private static String imageUrl = ""; // app图片地址
    private static String downloadUrl = ""; // 默认App下载地址
    /**
     * The last non-empty JSON text given to initAppInfo; it is kept as is when an empty string
     * arrives.
     */
    private static String appInfoJson;
    /**
     * Null until initAppInfo first runs; after that the same list instance is cleared and
     * refilled, so a list taken from getAppList reflects later reloads.
     */
    private static List<AppListBean> appList;

    public static void init() {
        ApplicationInfo appInfo;
        try {
            appInfo = JiaoChangApplication.appContext.getPackageManager().getApplicationInfo(JiaoChangApplication.appContext.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo != null) {
                // Requires the manifest to declare meta-data, since only NameNotFoundException is
                // handled around this read.
                appChannel = appInfo.metaData.getString("Channel");//渠道名称
                appVersionNameForTest = appInfo.metaData.getString("testVersionName");//内部测试版本号
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("AppConfig", "警告", e);
            // Fallback when the package lookup fails; appVersionNameForTest then stays empty.
            appChannel = "mc";
        }

        try {
            PackageInfo packageInfo = JiaoChangApplication.appContext.getPackageManager().getPackageInfo(JiaoChangApplication.appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            appVersionName = packageInfo.versionName;

            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("AppConfig", "警告", e);
            // Fixed fallback version pair, used only when the package info cannot be found.
            appVersionName = "1.8.0";
            appVersionCode = 175;
        }

        initAppInfo(AppUtils.getAppSource());
    }

    public static void initAppInfo(String appInfoStr) {
        if (null == appList) {
            appList = new ArrayList<>();
        } else {
            appList.clear();
        }
        // With empty input only the list is emptied; downloadUrl, imageUrl and appInfoJson keep
        // their previous values.
        if (!TextUtils.isEmpty(appInfoStr)) {
            appInfoJson = appInfoStr;
            JSONObject json = JsonUtils.getJSONObject(appInfoJson);
            downloadUrl = JsonUtils.getString(json, "downloadUrl");
            imageUrl = JsonUtils.getString(json, "imageUrl");
            JSONArray appArrayJson = JsonUtils.getJSONArray(json, "appList");
            if (null != appArrayJson && appArrayJson.length() > 0) {
                for (int i = 0; i < appArrayJson.length(); i++) {
                    // Each array slot becomes one bean, in array order, read with optJSONObject.
                    appList.add(new AppListBean(appArrayJson.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * <p>
     * description： 获取App版本名称
     * </p>
     */
    public static String appVersionName() {
        return appVersionName;
    }

    /**
     * <p>
     * description： 获取Test版本号
     * </p>
     */
    public static String appVersionNameForTest() {
        return appVersionNameForTest;
    }

    /**
     * <p>
     * description： 获取App版本号
     * </p>
     */
    public static int appVersionCode() {
        return appVersionCode;
    }

    /**
     * <p>
     * description： 获取App渠道
     * </p>
     */
    public static String appChannel() {
        return appChannel;
    }

    /**
     * 取得下载地址
     *
     * @param versionName 文件名称
     * @return 下载地址
     */
    public static String getDownloadUrl(String versionName) {
        String url = "";
        if (!TextUtils.isEmpty(downloadUrl)
                && !TextUtils.isEmpty(versionName))
            url = downloadUrl + versionName;
        return url;
    }

    /**
     * <p>
     * description： 获取图片链接
     * </p>
     */
    public static String getImageUrl(String imageName) {
        String url = "";
        if (!TextUtils.isEmpty(imageUrl)
                && !TextUtils.isEmpty(imageName))
            url = imageUrl + imageName;
        return url;
    }

    public static List<AppListBean> getAppList() {
        return appList;
    }

    public static class AppListBean {
        private String downloadUrl;
        private String logo;
        private String name;
        private String slogan;

        /**
         * Private, so beans are created only by initAppInfo from entries of the "appList" array.
         */
        private AppListBean(JSONObject json) {
            setDownloadUrl(JsonUtils.getString(json, "downloadUrl"));
            setLogo(JsonUtils.getString(json, "logo"));
            setName(JsonUtils.getString(json, "name"));
            setSlogan(JsonUtils.getString(json, "slogan"));
        }


        public String getDownloadUrl() {
            return downloadUrl;
        }

        private void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSlogan() {
            return slogan;
        }

        private void setSlogan(String slogan) {
            this.slogan = slogan;
        }
    }
}
