/*
 * Lazily creates and caches two XMLSPHelper instances bound to the application context, one for
 * user settings and one for app settings, each under its own store name.
 */
package com.wu.main.app.utils.xmlHelper;

import com.wu.main.app.base.BaseApplication;

public class HelperUtils {

    //用于存储用户配置信息
    private static XMLSPHelper helper;

    //用于存储APP配置信息，
    private static XMLSPHelper helperOfApp;

    public static XMLSPHelper getHelperUserInstance() {
        if (helper == null) {
            helper = new XMLSPHelper(BaseApplication.appContext, "jiaochang_user");
        }
        return helper;
    }

    public static XMLSPHelper getHelperAppInstance() {
        if (helperOfApp == null) {
            helperOfApp = new XMLSPHelper(BaseApplication.appContext, "jiaochang_app");
        }
        return helperOfApp;
    }

}
