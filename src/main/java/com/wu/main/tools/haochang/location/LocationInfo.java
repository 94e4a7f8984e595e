package com.wu.main.tools.haochang.location;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place: province and city, coordinates, whether they came from GPS and when they were taken.
 * Parcelled in field order; LocationDataInfo appends its own fields after these.
 */
public class LocationInfo implements Parcelable {

    public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
        public LocationInfo createFromParcel(Parcel source) {
            return new LocationInfo(source);
        }

        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    private String province;
    private String city;
    private double longitude = Double.NaN;
    private double latitude = Double.NaN;
    private boolean isGPS;
    private long time;

    public LocationInfo() {
    }

    public LocationInfo(Parcel in) {
        if (in != null) {
            province = in.readString();
            city = in.readString();
            longitude = in.readDouble();
            latitude = in.readDouble();
            isGPS = in.readByte() == 1;
            time = in.readLong();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (out != null) {
            out.writeString(province);
            out.writeString(city);
            out.writeDouble(longitude);
            out.writeDouble(latitude);
            out.writeByte((byte) (isGPS ? 1 : 0));
            out.writeLong(time);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True for a real fix: both coordinates are numbers within range and not the (0, 0) that an
     * empty location reports.
     */
    public boolean isVerify() {
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 && (latitude != 0 || longitude != 0);
    }

    /**
     * The "location" object as UserInfo reads it back: province, city, latitude, longitude. A NaN
     * coordinate is left out.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("province", province);
            jsonObject.put("city", city);
            if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                jsonObject.put("latitude", latitude);
                jsonObject.put("longitude", longitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public boolean isGPS() {
        return isGPS;
    }

    public void setGPS(boolean isGPS) {
        this.isGPS = isGPS;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
