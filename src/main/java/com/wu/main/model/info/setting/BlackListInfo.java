/*
 * Holds one blacklist entry, made up of its creation time and the user, built either from a JSON
 * object or from a Parcel. writeToParcel and the Parcel constructor must read and write the same
 * fields in the same order.
 */
package com.wu.main.model.info.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.wu.main.model.info.user.history.SimpleUserInfo;

import org.json.JSONObject;

public class BlackListInfo implements Parcelable {

    private long createTime;
    private SimpleUserInfo user;

    public BlackListInfo(JSONObject result) {
        // optLong gives 0 when "createTime" is missing or not numeric.
        createTime = result.optLong("createTime");
        user = new SimpleUserInfo(result.optJSONObject("user"));
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public SimpleUserInfo getUser() {
        return user;
    }

    public void setUser(SimpleUserInfo user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createTime first, then user; the Parcel constructor reads them back in this order.
        dest.writeLong(this.createTime);
        dest.writeParcelable(this.user, flags);
    }

    protected BlackListInfo(Parcel in) {
        this.createTime = in.readLong();
        // SimpleUserInfo's class loader is passed so the nested parcelable can be instantiated.
        this.user = in.readParcelable(SimpleUserInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<BlackListInfo> CREATOR = new Parcelable.Creator<BlackListInfo>() {
        @Override
        public BlackListInfo createFromParcel(Parcel source) {
            return new BlackListInfo(source);
        }

        @Override
        public BlackListInfo[] newArray(int size) {
            return new BlackListInfo[size];
        }
    };
}
