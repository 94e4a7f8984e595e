/*
 * Receives the WeChat callback intent, passes it to the PlatformUtilsBase registered earlier
 * through putFake under one of two fixed keys, then closes. Registration has to happen before this
 * activity starts, and each registration serves one callback.
 */
package com.wu.main.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformActionType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformUtilsBase;

import java.util.HashMap;

public class WXEntryActivity extends Activity {

    /**
     * Static, so registrations outlive individual activity instances; a second put under the same
     * key replaces the first.
     */
    private static HashMap<String,PlatformUtilsBase> pendingPlatforms = new HashMap<>();

    private PlatformUtilsBase platformUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isAuthorization;
        String platformType;
        // A pending share request takes precedence over a pending authorization
        if(pendingPlatforms.containsKey("1000005")){
            isAuthorization = false;
            platformType = "1000005";
        }else {
            isAuthorization = true;
            platformType = "1000004";
        }
        // Using remove rather than get means a handler is not replayed on a later callback; when
        // nothing is registered under the chosen key, the intent is dropped.
        platformUtils = pendingPlatforms.remove(platformType);
        if(platformUtils != null) {
            platformUtils.onNewIntent(PlatformType.WECHAT,isAuthorization?PlatformActionType.Authorization:PlatformActionType.Share, getIntent());
        }
        // Runs whether or not a handler was found, so the activity never lingers.
        finish();
    }

    /**
     * Returns the given key unchanged.
     */
    public static String putFake(String key, PlatformUtilsBase platform){
        pendingPlatforms.put(key, platform);
        return key;
    }
}
