// Stand-in for the Baidu location SDK: reports one fixed network fix (central Beijing) per request.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    /**
     * The Baidu SDK reports the real fix's type and coordinates; this stub returns fixed values.
     */
    public int getLocType() {
        return TypeNetWorkLocation;
    }

    public String getLocTypeDescription() {
        return "network location";
    }

    public double getLatitude() {
        return 39.9042;
    }

    public double getLongitude() {
        return 116.4074;
    }

    public String getProvince() {
        return "北京市";
    }

    public String getCity() {
        return "北京市";
    }

    public String getAddrStr() {
        return "中国北京市东城区";
    }
}
