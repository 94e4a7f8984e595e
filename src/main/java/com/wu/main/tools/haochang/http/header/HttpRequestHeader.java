/*
 * Builds and caches the client-identity headers sent with HTTP requests, plus a matching header
 * map for WebView loads. One lazily created instance subscribes to location-change events, and
 * each event rebuilds both caches with the new longitude and latitude, each cache under its own
 * ReentrantLock. Until an event arrives, the first getHeaders or getWebViewHeaders call builds its
 * cache with no location, so cli-lng and cli-lat are empty. On every read the WebView map is also
 * refreshed with the current Wi-Fi flag and the Base64 form of the user token, and the same shared
 * map is returned each time.
 */
package com.wu.main.tools.haochang.http.header;

import android.text.TextUtils;
import android.util.Base64;

import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.thirdparty.baidu.LocationDataInfo;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * 网络请求头构造类
 */
public class HttpRequestHeader implements EventObserver {

    private static HttpRequestHeader instance; // 请求头单例类
    private final ReentrantLock mLockerOfBasicHeader; // http基本信息缓存Lock
    private final ReentrantLock mLockerOfWebViewBasicHeader; //webview头的锁
    private BasicHeader[] mBasicHeader = null; // http基本信息对象
    private HashMap<String, String> mVebViewHeaders = null;//webView
    /**
     * Random id sent as cli-trans. It is created once in the constructor, so it stays the same for
     * the life of the singleton.
     */
    private String mUUID;

    /**
     * 构造函数
     */
    private HttpRequestHeader() {
        mLockerOfBasicHeader = new ReentrantLock();
        mLockerOfWebViewBasicHeader = new ReentrantLock();
        mUUID = UUID.randomUUID() + "";
        // 监听定位事件（事件id 1）
        EventProxy.addEventListener(this, IEventConstant.EVENT_LOCATION_CHANGED);
    }

    /**
     * The unsynchronized null test skips the lock once the instance exists. The second test inside
     * the lock stops two threads that both saw null from each building an instance and registering
     * a listener.
     */
    public static HttpRequestHeader getInstance() {
        if (instance == null) {
            synchronized (HttpRequestHeader.class) {
                if (instance == null) {
                    instance = new HttpRequestHeader();
                }
            }
        }
        return instance;
    }

    @Override
    public void onNotify(Object sender, int id, Object... args) {
        // Other event ids are ignored, as is any payload that is not exactly one LocationDataInfo.
        // The two caches are replaced one after the other, each under its own lock.
        if (id == IEventConstant.EVENT_LOCATION_CHANGED && args != null && args.length == 1 && args[0] instanceof LocationDataInfo) {
            LocationDataInfo locationDataInfo = (LocationDataInfo) args[0];
            try {
                mLockerOfBasicHeader.lock();
                mBasicHeader = createHttpHeaders(locationDataInfo);
            } finally {
                mLockerOfBasicHeader.unlock();
            }
            try {
                mLockerOfWebViewBasicHeader.lock();
                mVebViewHeaders = createWebViewHttpHeaders(locationDataInfo);
            } finally {
                mLockerOfWebViewBasicHeader.unlock();
            }
        }
    }

    /**
     * 组跟http基本信息
     *
     * @param locationDataInfo
     * @return
     */
    private BasicHeader[] createHttpHeaders(LocationDataInfo locationDataInfo) {
        // Sized for exactly 15 headers: ten device fields, the two coordinates (always written,
        // empty when unknown) and three app fields. Adding a header means growing this array, or i
        // runs past its end.
        BasicHeader[] headers = new BasicHeader[15];
        int i = 0;
        headers[i++] = new BasicHeader("app-channel",
                AppConfig.appChannel());
        headers[i++] = new BasicHeader("app-version",
                AppConfig.appVersionName());
        headers[i++] = new BasicHeader("cli-uniqid",
                DeviceConfig.getId());
        headers[i++] = new BasicHeader("cli-idfa",
                "");
        headers[i++] = new BasicHeader("cli-os",
                "android");
        headers[i++] = new BasicHeader("cli-os-version",
        		DeviceConfig.getVersionName());
        headers[i++] = new BasicHeader("cli-model",
                DeviceConfig.getModel());
        headers[i++] = new BasicHeader("cli-resolution",
                DeviceConfig.getResolution());
        headers[i++] = new BasicHeader("cli-mcc",
                DeviceConfig.getDeviceMCC());
        headers[i++] = new BasicHeader("cli-mnc",
                DeviceConfig.getDeviceMNC());

        // Coordinates are sent only for a verified fix. Otherwise both keys are still written with
        // empty values, which keeps the count at 15.
        if (locationDataInfo != null && locationDataInfo.isVerify()) {
        	headers[i++] = new BasicHeader("cli-lng",
        			String.valueOf(locationDataInfo.getLongitude()));
        	headers[i++] = new BasicHeader("cli-lat",
        			String.valueOf(locationDataInfo.getLatitude()));
        } else {
        	headers[i++] = new BasicHeader("cli-lng",
                    "");
        	headers[i++] = new BasicHeader("cli-lat",
                    "");
        }

        // Identifies the app as jc here, while the WebView map sends hc under the same key.
        headers[i++] = new BasicHeader("cli-app",
                "jc");
        headers[i++] = new BasicHeader("cli-app-pkg",
                BaseApplication.appContext.getPackageName());
        headers[i++] = new BasicHeader("cli-trans",
                mUUID);
        return headers;
    }

    /**
     * 获取http基本信息
     *
     * @return
     */
    public synchronized BasicHeader[] getHeaders() {
        // If no location event has filled the cache yet, this builds a header set without
        // location. It returns the cached array itself, not a copy.
        try {
            mLockerOfBasicHeader.lock();
            if (mBasicHeader == null) {
                mBasicHeader = createHttpHeaders(null);
            }
            return mBasicHeader;
        } finally {
            mLockerOfBasicHeader.unlock();
        }
    }


    /**
     * 组装webviwe头
     *
     * @param locationDataInfo 经纬度
     * @return
     */
    private HashMap<String, String> createWebViewHttpHeaders(LocationDataInfo locationDataInfo) {
        // Same keys and values as createHttpHeaders except cli-app. A mutable map is used so that
        // getWebViewHeaders can add cli-wifi and authorize-token to it.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("app-channel",
                AppConfig.appChannel());
        headers.put("app-version",
                AppConfig.appVersionName());
        headers.put("cli-uniqid",
                DeviceConfig.getId());
        headers.put("cli-idfa",
                "");
        headers.put("cli-os",
                "android");
        headers.put("cli-os-version",
                DeviceConfig.getVersionName());
        headers.put("cli-model",
                DeviceConfig.getModel());
        headers.put("cli-resolution",
                DeviceConfig.getResolution());
        headers.put("cli-mcc",
                DeviceConfig.getDeviceMCC());
        headers.put("cli-mnc",
                DeviceConfig.getDeviceMNC());

        if (locationDataInfo != null && locationDataInfo.isVerify()) {
            headers.put("cli-lng",
                    String.valueOf(locationDataInfo.getLongitude()));
            headers.put("cli-lat",
                    String.valueOf(locationDataInfo.getLatitude()));
        } else {
            headers.put("cli-lng",
                    "");
            headers.put("cli-lat",
                    "");
        }

        headers.put("cli-app",
                "hc");
        headers.put("cli-app-pkg",
                BaseApplication.appContext.getPackageName());
        headers.put("cli-trans",
                mUUID);
        return headers;
    }


    /***
     * 得到base64编码後的token
     * @return
     */
    private String getBase64Token() {
        // Call only while holding the WebView lock and with mVebViewHeaders non-null, because this
        // method writes into that map.
        String token = BaseUserInfo.getToken();
        // An empty or null token is returned unchanged and is not encoded.
        if (!TextUtils.isEmpty(token)) {
            try {
                // trim removes the trailing newline that Base64.DEFAULT appends. If encoding
                // throws AssertionError, token keeps its raw value, and that raw value is what the
                // caller stores.
                token = Base64.encodeToString(token.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT).trim();
                mVebViewHeaders.put("authorize-token",
                        token);
            } catch (AssertionError error) {
                Logger.e("WebView", "encode to string error", error);
            }
        }
        return token;
    }

    /**
     * 得到webview信息
     *
     * @return
     */
    public Map<String, String> getWebViewHeaders() {
        try {
            mLockerOfWebViewBasicHeader.lock();
            if (mVebViewHeaders == null) {
                mVebViewHeaders = createWebViewHttpHeaders(null);
            }
            // Recomputed on every call so the flag follows the current network: 1 only for Wi-Fi,
            // 0 for any other state.
            mVebViewHeaders.put("cli-wifi", NetworkUtils.getNetWorkState()== NetworkUtils.NetWorkEnum.NetWork_WIFI?"1":"0");
            String token = getBase64Token();
            // Overwrites the token from any earlier call, so an empty or null token replaces a
            // previously stored one.
            mVebViewHeaders.put("authorize-token",
                    token);
            // Returns the shared cached map, so callers see later changes made by other calls and
            // by location events.
            return mVebViewHeaders;
        } finally {
            mLockerOfWebViewBasicHeader.unlock();
        }
    }
}
