/*
 * Extends LocationInfo with an address string and the status of a location lookup, and carries
 * both through a Parcel after the base class fields. writeToParcel writes the base fields, then
 * the address, then the status ordinal, and the Parcel constructor reads them back in that order,
 * so the two must change together. clone copies every field into a new object, while
 * getLocationInfo returns a plain LocationInfo without address or status.
 */
package com.wu.main.tools.thirdparty.baidu;

import android.os.Parcel;
import android.os.Parcelable;

import com.wu.main.tools.haochang.location.LocationInfo;

import java.util.Locale;

public class LocationDataInfo extends LocationInfo {

    /**
     * Parcels store the ordinal, so reordering these constants changes what earlier written data
     * decodes to.
     */
    public enum Type{Fail, Success, Waitting, NotStart}

    public static final Parcelable.Creator<LocationDataInfo> CREATOR = new Parcelable.Creator<LocationDataInfo>() {

        public LocationDataInfo createFromParcel(Parcel source) {
            LocationDataInfo returnValue = null;
            if (source != null) {
                returnValue = new LocationDataInfo(source);
            }
            return returnValue;
        }

        public LocationDataInfo[] newArray(int size) {
            return new LocationDataInfo[size];
        }
    };

    private String address;

    private Type mType = Type.NotStart;

    public LocationDataInfo() {
        super();
    }

    public LocationDataInfo(Parcel in) {
        super(in);
        if (in != null) {
            setAddress(in.readString());

            // A null status was written as -1; that and any other out-of-range value leave the
            // type at NotStart.
            int typeOrdinal = in.readInt();
            if (typeOrdinal >= 0 && typeOrdinal <Type.values().length) {
                setType(Type.values()[typeOrdinal]);
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        this.mType = type;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        if (out != null) {
            out.writeString(getAddress());
            out.writeInt(getType() != null ? getType().ordinal() : -1);
        }
    }

    @Override
    public String toString() {
        // Output looks like "Success : province city longitude,latitude"; the address is left out.
        return String.format(Locale.ENGLISH, "%s : %s %s %s,%s", getType(), getProvince(), getCity(), String.valueOf(getLongitude()), String.valueOf(getLatitude()));
    }

    @Override
    public LocationDataInfo clone() {
        LocationDataInfo returnValue = new LocationDataInfo();
        returnValue.setProvince(getProvince());
        returnValue.setCity(getCity());
        returnValue.setLongitude(getLongitude());
        returnValue.setLatitude(getLatitude());
        returnValue.setGPS(isGPS());
        returnValue.setTime(getTime());
        returnValue.setType(getType());
        returnValue.setAddress(getAddress());

        return returnValue;
    }

    public LocationInfo getLocationInfo() {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setCity(getCity());
        locationInfo.setLatitude(getLatitude());
        locationInfo.setLongitude(getLongitude());
        locationInfo.setProvince(getProvince());
        locationInfo.setGPS(isGPS());
        locationInfo.setTime(getTime());
        return locationInfo;
    }
}
