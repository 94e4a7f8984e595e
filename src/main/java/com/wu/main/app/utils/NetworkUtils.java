/*
 * Tracks what kind of network the device is on, in a static field shared by all callers. init
 * registers a connectivity receiver once and seeds the state; afterwards the receiver reclassifies
 * the active network on each connectivity broadcast, stores it and fires EVENT_NET_CHANGE.
 * getNetWorkState returns the stored value, but while it is NETWORK_UNAVAILABLE it asks the system
 * again, at most once per minute. Wifi is recognized by network type, and mobile carriers by the
 * network's extra-info name.
 */
package com.wu.main.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.wu.main.JiaoChangApplication;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.LogFile;
import com.wu.main.tools.haochang.log.Logger;

import java.util.concurrent.locks.ReentrantLock;

public class NetworkUtils {
    /**
     * 网络类型
     */
    public static enum NetWorkEnum {
        /**
         * 中国移动
         */
        NetWork_CHINA_MOBILE,
        /**
         * 中国联通
         */
        NetWork_CHN_CUGSM,
        /**
         * 中国电信
         */
        NetWork_CHINA_TELECOM,
        /**
         * 其它
         */
        NETWORK_OTHER,
        /**
         * wifi网络
         */
        NetWork_WIFI,
        /**
         * 没有网络
         */
        NETWORK_UNAVAILABLE
    }

    /**
     * 设备网络状态变更广播
     */
    private static NetworkConnectBroadcastReceiver mNetworkConnectBroadcastReceiver = null;

    /**
     * Starts as unavailable, so the first getNetWorkState call queries the system even if init has
     * not run.
     */
    private static NetWorkEnum networkType = NetWorkEnum.NETWORK_UNAVAILABLE;

    /**
     * When the last re-query was made while unavailable; it starts at 0, so the first such check
     * always passes.
     */
    private static long lastUnavailableNetworkTime;
    /**
     * 网络获取间隔时间，为1分钟（毫秒）
     */
    private static final long networkObtainInterval = 1 * 60 * 1000;

    /**
     * Falls back to NETWORK_UNAVAILABLE when the app context is null or the service is not a
     * ConnectivityManager.
     */
    private NetWorkEnum getNetworkType() {
        NetWorkEnum returnValue = NetWorkEnum.NETWORK_UNAVAILABLE;

        if (JiaoChangApplication.appContext != null) {
            Object systemService = JiaoChangApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (systemService instanceof ConnectivityManager) {
                ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
                returnValue = getNetworkType(connectivityManager.getActiveNetworkInfo());
            }
        }

        return returnValue;
    }

    /**
     * A null, unavailable or disconnected network is NETWORK_UNAVAILABLE; only a connected or
     * connecting one is classified further.
     */
    private NetWorkEnum getNetworkType(NetworkInfo networkInfo) {
        NetWorkEnum returnValue = NetWorkEnum.NETWORK_UNAVAILABLE;

        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                returnValue = NetWorkEnum.NetWork_WIFI;
            } else {
                // For mobile data this is usually the access point name used below.
                String netType = networkInfo.getExtraInfo();
                returnValue = NetWorkEnum.NETWORK_OTHER;

                // A non-wifi network with empty extra info counts as NETWORK_OTHER, so
                // isMobileNet reports true for it.
                if (!TextUtils.isEmpty(netType)) {
                    // Matches are exact and case-sensitive, so "CMNET" falls through to
                    // NETWORK_OTHER.
                    if (netType.equals("cmwap") || netType.equals("cmnet")) {
                        returnValue = NetWorkEnum.NetWork_CHINA_MOBILE;
                    } else if (netType.equals("3gwap") || netType.equals("3gnet")) {
                        returnValue = NetWorkEnum.NetWork_CHN_CUGSM;
                    } else if (netType.equals("ctwap") || netType.equals("ctnet")) {
                        returnValue = NetWorkEnum.NetWork_CHINA_TELECOM;
                    } else {
                        returnValue = NetWorkEnum.NETWORK_OTHER;
                    }
                }

            }
        }
        // Each classification is appended to the log file.
        LogFile.writeLog("NetworkUtils  getNetworkType " + "获取状态为" + ":" + returnValue.toString());
        return returnValue;
    }

    /**
     * Reads through getNetWorkState, so a call may trigger the once-a-minute re-query.
     */
    public static boolean isMobileNet() {
        NetWorkEnum net = getNetWorkState();

        boolean returnValue;

        if (net == NetWorkEnum.NetWork_WIFI || net == NetWorkEnum.NETWORK_UNAVAILABLE) {
            returnValue = false;
        } else {
            returnValue = true;
        }

        return returnValue;
    }

    /**
     * Uses the same class lock as getNetWorkState, so a receiver update cannot interleave with a
     * re-query.
     */
    private synchronized static void setNetWorkState(NetWorkEnum value) {
        networkType = value;
    }

    public synchronized static NetWorkEnum getNetWorkState() {
        // Example: last re-query at 100000 ms, call at 130000 gives 160000 > 130000, so the cached
        // value is returned; a call at 160000 or later queries again.
        if (networkType == NetWorkEnum.NETWORK_UNAVAILABLE && lastUnavailableNetworkTime + networkObtainInterval <= TimeUtils.getCurrentTimeMilli()) {
            // The timestamp is set before querying, so a lookup that finds no network still waits
            // a full minute before the next try.
            lastUnavailableNetworkTime = TimeUtils.getCurrentTimeMilli();
            networkType = new NetworkUtils().getNetworkType();
        }
        return networkType;
    }

    /**
     * Throws if the application context is not yet set. The receiver is registered at most once;
     * later calls only refresh the stored state.
     */
    public static void init() {
        if (JiaoChangApplication.appContext == null) {
            throw new RuntimeException();
        }

        if (mNetworkConnectBroadcastReceiver == null) {
            mNetworkConnectBroadcastReceiver = new NetworkConnectBroadcastReceiver();

            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            JiaoChangApplication.appContext.registerReceiver(mNetworkConnectBroadcastReceiver, mFilter);
        }
        NetWorkEnum net = new NetworkUtils().getNetworkType();
        Logger.i("NetworkUtils", "初始化:" + net.toString());
        NetworkUtils.setNetWorkState(net);
    }

    private static class NetworkConnectBroadcastReceiver extends BroadcastReceiver {
        /**
         * Serializes overlapping broadcasts handled by this receiver instance.
         */
        private final ReentrantLock mLocker = new ReentrantLock();

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null context, intent or action is ignored, and other actions are ignored too.
            if (context == null || intent == null) {
                return;
            }

            String action = intent.getAction();

            if (action == null) {
                return;
            }

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mLocker.lock();

                Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (systemService instanceof ConnectivityManager) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
                    // Uses the context handed to the receiver rather than the app context.
                    NetWorkEnum mNetWorkEnum = new NetworkUtils().getNetworkType(connectivityManager.getActiveNetworkInfo());
                    LogFile.writeLog("NetworkUtils  onReceive " + "获取状态为" + ":" + mNetWorkEnum.toString() + (connectivityManager.getActiveNetworkInfo() == null ? "null" : connectivityManager.getActiveNetworkInfo().toString()));

                    NetworkUtils.setNetWorkState(mNetWorkEnum);
                    // Logs whether the newly stored state counts as mobile.
                    Logger.i("NetworkUtils  onReceive 获取状态为"+": " + NetworkUtils.isMobileNet());
                }

                // The event fires even when the service lookup failed and the stored state was
                // left unchanged.
                EventProxy.notifyEvent(IEventConstant.EVENT_NET_CHANGE);
                mLocker.unlock();
            }
        }
    }

    public static boolean isNetUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            if(path.startsWith("http://") || path.startsWith("https://")) {
                return true;
            }
        }
        return false;
    }
}
