/*
 * Wraps the Baidu LocationClient behind a process-wide instance and keeps the latest location
 * result. init or asyncRequest build or start the client and arm a timeout thread. The SDK
 * listener passes each fix to Resolve, which updates the single mLocationInfo record, publishes
 * copies through EventProxy and the registered listeners, and decides when to stop. stop releases
 * the client, fires the one-time first-location callback and optionally notifies all listeners, so
 * the next lookup creates a fresh client. The SDK callback, the timeout thread and callers share
 * the record, client and timeout thread, and most access goes through the instance lock.
 */
package com.wu.main.tools.thirdparty.baidu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dravoza.haochang.tools.log.Logger;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.thirdparty.baidu.LocationDataInfo.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LocationManager {
    private final String TAG = LocationManager.class.getSimpleName();

    public interface ILocationManagerListener {
        void onReceive(LocationDataInfo dataInfo);
    }

    private static LocationManager LocManagerInstance;

    /**
     * Creates the instance on first use, checking again under the class lock so concurrent first
     * calls share one object.
     */
    public static LocationManager getInstance() {
        if (LocManagerInstance == null) {
            synchronized (LocationManager.class) {
                if (LocManagerInstance == null) {
                    LocManagerInstance = new LocationManager();
                }
            }
        }
        return LocManagerInstance;
    }

    /**
     * Number of cached, offline or network fixes accepted before the lookup stops; a GPS fix stops
     * it at once.
     */
    private final int mMaxTimes = 5;
    /**
     * Default timeout of 120 000 ms, used by init without a timeout and by asyncRequest for values
     * below 1 second.
     */
    private final long mTimeOutMillisecond = 120 * 1000l;
    private final List<ILocationManagerListener> mCallbackListenerList = new ArrayList<>();
    private LocationClient mLocationClient = null;
    /**
     * The one record every result is written into; listeners and callers of get only receive
     * clones of it.
     */
    private LocationDataInfo mLocationInfo = new LocationDataInfo();

    /**
     * Counts non-GPS fixes in the current lookup and is reset whenever a lookup starts.
     */
    private int iTimes = 0;

    private ILocationManagerListener mFirstLocationCallbackListener = null;

    public LocationManager() {
    }

    /**
     * Stores a one-shot listener that stop invokes with the current result, logs only whether the
     * manifest carries the Baidu API key, then starts a lookup whose timeout does not notify
     * registered listeners.
     */
    public boolean initOnAppStart(Context context) {
        mFirstLocationCallbackListener = new ILocationManagerListener() {
            @Override
            public void onReceive(LocationDataInfo location) {

            }
        };
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String apiKey = appInfo.metaData.getString("com.baidu.lbsapi.API_KEY");
            // 只输出是否配置了API Key，不输出Key本身
            System.out.println("LocationManager.initOnAppStart   " + !TextUtils.isEmpty(apiKey));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return init(context, false);
    }

    /**
     * @param context                 上下文
     * @param isNeedAutoCallbackOnStop 是否<code>{@link #stop(boolean)}</code>之后自动回调
     * @return
     */
    public boolean init(Context context, boolean isNeedAutoCallbackOnStop) {
        return init(context, isNeedAutoCallbackOnStop, mTimeOutMillisecond);
    }

    /**
     * @param context                 上下文
     * @param isNeedAutoCallbackOnStop 是否<code>{@link #stop(boolean)}</code>之后自动回调
     * @param timeOutMillisecond      超时时间
     * @return
     */
    public boolean init(Context context, boolean isNeedAutoCallbackOnStop, long timeOutMillisecond) {
        boolean returnValue = false;
        // A timeout thread starts only when none exists, so this one with the requested timeout
        // fires. The call below is ignored while it is running.
        setAutoStopOnTimeOut(isNeedAutoCallbackOnStop, timeOutMillisecond);
        // The client exists only between init and stop, so it is built here in high-accuracy mode
        // with bd09ll coordinates, address and description requested, and a 5000 ms scan span that
        // makes the SDK keep reporting fixes until stop; a null context with no client makes init
        // return false.
        if (mLocationClient == null && context != null) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
            option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
            option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
            option.setIsNeedAddress(true);//返回的定位结果包含地址信息
            option.setOpenGps(true);//打开GPS
            option.setIsNeedLocationDescribe(true);
            option.SetIgnoreCacheException(false);//设置是否收集CRASH信息，默认收集
            option.setNeedDeviceDirect(false);//设置是否需要设备方向
            mLocationClient = new LocationClient(context, option);
            mLocationClient.registerLocationListener(mLocationListener);
        }
        if (mLocationClient != null) {
            int requestResult = -1;
            iTimes = 0;
            // A client that is not running yet is started and counts as success; a running one is
            // asked for a new fix instead.
            if (!mLocationClient.isStarted()) {
                iTimes = 0;
                mLocationInfo.setType(Type.Waitting);
                mLocationClient.start();
                setAutoStopOnTimeOut(isNeedAutoCallbackOnStop, timeOutMillisecond);
                returnValue = true;
            } else {
                requestResult = mLocationClient.requestLocation();
                // Only results 0 and 6 are treated as an accepted request; any other marks the
                // record Fail and init returns false.
                if (requestResult == 0 || requestResult == 6) {
                    mLocationInfo.setType(Type.Waitting);

                    returnValue = true;
                } else {
                    mLocationInfo.setType(Type.Fail);
                }
            }
        }
        return returnValue;
    }

    /**
     * 启动<code>{@link #stop(boolean)}</code>超时计时器
     *
     * @param isNeedAutoCallbackOnStop 是否<code>{@link #stop(boolean)}</code>之后自动回调
     * @param millisecondOfTimeout    超时时间，毫秒
     */
    private synchronized void setAutoStopOnTimeOut(final boolean isNeedAutoCallbackOnStop, final long millisecondOfTimeout) {
        // Only one timeout thread exists at a time; a call while one sleeps keeps the earlier
        // thread with its timeout and callback flag.
        if (mTimeOutThread == null) {
            mTimeOutThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(millisecondOfTimeout);
                    } catch (InterruptedException e) {
                        return;
                    } finally {
                        // The finally block also runs after an interrupt; stop clears
                        // mTimeOutThread, so a thread whose lookup was already stopped, or that a
                        // newer thread replaced, fails this check and does nothing.
                        synchronized (LocationManager.this) {
                            if (mTimeOutThread == Thread.currentThread()) {
                                stop(isNeedAutoCallbackOnStop);
                                mTimeOutThread = null;
                            }
                        }
                    }
                }
            });
            mTimeOutThread.start();
        }
    }

    private Thread mTimeOutThread;
    /**
     * The SDK delivers every fix here; Resolve holds the instance lock, so fixes are handled one
     * at a time against the timeout thread and other callers.
     */
    private final BDLocationListener mLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

            System.out.println("LocationManager.onReceiveLocation   " + location.getAddrStr() + "--" + location.getCity() + "--" + location.getLocTypeDescription());
            Resolve(location);
        }
    };

    /**
     * Copies the fix into the shared record stamped with the wall-clock time, then sends one clone
     * to EventProxy and a separate clone to each registered listener, the latter only while the
     * client is still set.
     */
    private synchronized void ResolveToLocationInfoSuccess(BDLocation location, boolean isGPS) {
        if (mLocationInfo != null) {
            mLocationInfo.setType(Type.Success);
            mLocationInfo.setProvince(location.getProvince());
            mLocationInfo.setCity(location.getCity());
            mLocationInfo.setLongitude(location.getLongitude());
            mLocationInfo.setLatitude(location.getLatitude());
            mLocationInfo.setAddress(location.getAddrStr());
            mLocationInfo.setGPS(isGPS);
            mLocationInfo.setTime(System.currentTimeMillis());

            EventProxy.notifyEvent(IEventConstant.EVENT_LOCATION_CHANGED, mLocationInfo.clone());
            if (!CollectionUtils.isEmpty(mCallbackListenerList) && mLocationClient != null) {
                for (ILocationManagerListener locationListener : mCallbackListenerList) {
                    if (locationListener != null) {
                        locationListener.onReceive(mLocationInfo.clone());
                    }
                }
            }
        }
    }

    /**
     * Marking Fail leaves the old coordinates in place, but get then returns null until the next
     * success.
     */
    private synchronized void ResolveToLocationInfoFail() {
        if (mLocationInfo != null) {
            mLocationInfo.setType(Type.Fail);
        }
    }

    /**
     * 解析百度LocationClient返回的对象为LocationInfo对象
     *
     * @param location
     */
    private synchronized void Resolve(BDLocation location) {
        if (location != null) {
            int type = location.getLocType();
            boolean isNeedStop = false;
            switch (type) {
                case BDLocation.TypeGpsLocation:// gps 定位结果
                    isNeedStop = true;
                    ResolveToLocationInfoSuccess(location, true);
                    break;
                case BDLocation.TypeCacheLocation:// 缓存定位结果
                case BDLocation.TypeOffLineLocation:// 离线定位结果
                case BDLocation.TypeNetWorkLocation:// 网络定位结果
                    // 达到最大次数后停止定位
                    iTimes++;
                    // E.g. with mMaxTimes 5, four network fixes each update the record and keep
                    // the client running, and the fifth also stops it.
                    if (!isNeedStop && iTimes >= mMaxTimes) {
                        isNeedStop = true;
                    }
                    ResolveToLocationInfoSuccess(location, false);
                    break;
                case 68:// 离线定位结果（网络请求失败）
                    isNeedStop = true;
                    ResolveToLocationInfoSuccess(location, false);
                    break;
                // Code 63 falls through to the default branch, so it marks the record Fail and
                // also stops; other unmatched codes mark Fail but leave the client running until
                // the timeout.
                case 63:// 网络异常，错误码：63
                    isNeedStop = true;
                default:
                    ResolveToLocationInfoFail();
                    break;
            }

            // Passes false, so stop does not call registered listeners again; success cases have
            // already reached them above.
            if (isNeedStop) {
                stop(false);
            }
        }
    }

    /**
     * @param isNeedAutoCallbackAfterStop 是否在停止后回调已注册的监听（无论当前是否获得到定位信息）
     */
    public synchronized void stop(boolean isNeedAutoCallbackAfterStop) {
        // Clearing this first makes any sleeping timeout thread see that it no longer owns the
        // lookup and skip its own stop.
        mTimeOutThread = null;
        if (mLocationClient != null) {
            Logger.i(TAG, "Stop!!!");
            mLocationClient.unRegisterLocationListener(mLocationListener);
            if (mLocationClient.isStarted()) {
                mLocationClient.stop();
            }
            // Dropping the client means the next init builds and registers a new one.
            mLocationClient = null;
        }

        // The listener from initOnAppStart is called once, with a clone on success or null
        // otherwise, and is then discarded.
        if (mFirstLocationCallbackListener != null) {
            mFirstLocationCallbackListener.onReceive(get());
            Logger.i(TAG, "Callback First");
            mFirstLocationCallbackListener = null;
        }

        // Registered listeners get a clone only when the last result was Success and null
        // otherwise, for example after a timeout with no fix.
        if (isNeedAutoCallbackAfterStop && !CollectionUtils.isEmpty(mCallbackListenerList)) {
            Logger.i(TAG, "Callback");
            for (ILocationManagerListener locationListener : mCallbackListenerList) {
                if (locationListener != null) {
                    locationListener.onReceive(mLocationInfo != null && mLocationInfo.getType() == Type.Success ? mLocationInfo.clone() : null);
                }
            }
        }
    }

    /**
     * @return 当前赋值过的最后一次定位信息
     */
    public synchronized LocationDataInfo get() {
        // Returns a clone only when the last result was Success; Waitting, Fail or NotStart give
        // null.
        return mLocationInfo.getType()== Type.Success ? mLocationInfo.clone() : null;
    }

    public void registerLocationManagerListener(ILocationManagerListener listener) {
        // Null and already registered listeners are ignored, so each listener is called at most
        // once per notification.
        if (listener != null && !mCallbackListenerList.contains(listener)) {
            mCallbackListenerList.add(listener);
        }
    }

    public void unregisterLocationManagerListener(ILocationManagerListener listener) {
        if (listener != null) {
            mCallbackListenerList.remove(listener);
        }
    }

    /**
     * 异步请求定位，不阻塞UI
     */
    public void asyncRequest(Context app, int second) {
        // Seconds below 1 use the 120 000 ms default; otherwise, e.g., 15 becomes 15 000 ms.
        long millisecond = second < 1 ? mTimeOutMillisecond: second * 1000;
        boolean isDone = false;
        // A client that exists but is idle is restarted directly, with listener callbacks on
        // timeout; in every other case init creates the client or asks a running one for a new
        // fix.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            iTimes = 0;
            mLocationInfo.setType(Type.Waitting);
            mLocationClient.start();
            setAutoStopOnTimeOut(true, millisecond);
            isDone = true;
        }
        if (!isDone) {
            init(app, true, millisecond);
        }
    }

    public static class Utils {

        /**
         * 将JsonObject格式的位置信息，换算成与当前位置的距离（公里），距离过远或无法计算时显示城市或省份
         *
         * @param location JsonObject格式的位置信息
         * @return 距离信息、城市或省份（String），都没有时返回null
         */
        public static String convertLocationToDistance(JSONObject location) {
            String retString = null;
            if (location == null) {
                retString = null;
            } else {
                String province = location.optString("province");
                String city = location.optString("city");
                String longitude = JsonUtils.getString(location, "longitude");
                String latitude = JsonUtils.getString(location, "latitude");
                // Null when the JSON has none of province, city, longitude or latitude.
                if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city) && TextUtils.isEmpty(longitude) && TextUtils.isEmpty(latitude)) {
                    retString = null;
                } else {
                    LocationDataInfo locationDataInfo = LocationManager.getInstance().get();
                    // Without a current fix, a login, or coordinates in the JSON, the result falls
                    // back to city, then province, then null.
                    if (locationDataInfo == null || !UserInfoUtils.isLogin() || TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                        if (!TextUtils.isEmpty(city)) {
                            retString = city;
                        } else if (!TextUtils.isEmpty(province)) {
                            retString = province;
                        } else if (TextUtils.isEmpty(city) && TextUtils.isEmpty(province)) {
                            retString = null;
                        }
                    } else {
                        retString = city;
                        double dLon = location.optDouble("longitude");
                        double dLat = location.optDouble("latitude");
                        // Location gives metres, scaled here to km: e.g. 1234 m becomes 1.234 and
                        // shows as "1.2km"; up to 0.1 km shows "0.1km", and 99.9 km or more falls
                        // back to city, province or null.
                        float distanceKm = getDistanceBetween(locationDataInfo.getLatitude(), locationDataInfo.getLongitude(), dLat, dLon) * 0.001f;
                        if (distanceKm <= 0.1f) {
                            retString = "0.1km";
                        } else if (distanceKm < 99.9f) {
                            retString = String.format(Locale.ENGLISH, "%.1fkm", distanceKm);
                        } else if (!TextUtils.isEmpty(city)) {
                            retString = city;
                        } else if (!TextUtils.isEmpty(province)) {
                            retString = province;
                        } else if (TextUtils.isEmpty(city) && TextUtils.isEmpty(province)) {
                            retString = null;
                        }
                    }
                }
            }

            return retString;
        }

        /**
         * 获取城市，没有城市时返回省份
         *
         * @param location 位置信息
         */
        public static String getLocationCity(JSONObject location) {
            String retString = "";
            if (location == null) {
                retString = null;
            } else {
                String province = location.optString("province");
                String city = location.optString("city");

                // Unlike convertLocationToDistance, an object with neither city nor province gives
                // an empty string, while a null object gives null.
                if (!TextUtils.isEmpty(city)) {
                    retString = city;
                } else if (!TextUtils.isEmpty(province)) {
                    retString = province;
                } else if (TextUtils.isEmpty(city) && TextUtils.isEmpty(province)) {
                    retString = "";
                }
            }

            return retString;
        }

        /**
         * 计算两经纬度点之间的距离
         *
         * @param lat1
         * @param lng1
         * @param lat2
         * @param lng2
         * @return 距离，米
         */
        public static float getDistanceBetween(double lat1, double lng1, double lat2, double lng2) {
            // Location.distanceBetween writes the distance in metres to results[0] and, with room
            // for three values, the initial and final bearings to the next two; only the distance
            // is returned.
            float[] results = new float[3];
            Location.distanceBetween(lat1, lng1, lat2, lng2, results);
            return results[0];
        }
    }

}
