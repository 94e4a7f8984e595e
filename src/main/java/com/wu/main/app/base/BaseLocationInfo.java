/*
 * Each getter asks LocationManager for its latest result and turns the coordinate into a decimal
 * string with String.valueOf. It returns null when there is no result or when the result's type is
 * not Success. The two getters fetch the result separately.
 */
package com.wu.main.app.base;

import com.wu.main.tools.thirdparty.baidu.LocationDataInfo;
import com.wu.main.tools.thirdparty.baidu.LocationManager;

/**
 * The user's last located position, as text; null while there is no fix.
 */
public class BaseLocationInfo {

    public static String getLatitude() {
        LocationDataInfo info = LocationManager.getInstance().get();
        return info != null && info.getType() == LocationDataInfo.Type.Success ? String.valueOf(info.getLatitude()) : null;
    }

    public static String getLongitude() {
        LocationDataInfo info = LocationManager.getInstance().get();
        return info != null && info.getType() == LocationDataInfo.Type.Success ? String.valueOf(info.getLongitude()) : null;
    }
}
