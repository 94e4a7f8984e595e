/*
 * Pairs feed data with the user information attached to it, both read from nested "feed" and
 * "user" JSON objects. The class is Parcelable so it can cross Android component boundaries.
 * Parceling delegates to the two nested types through writeParcelable and readParcelable.
 */
package com.wu.main.model.info.circle;

import android.os.Parcel;
import android.os.Parcelable;

import com.wu.main.model.info.user.history.SimpleUserInfo;

import org.json.JSONObject;

/**
 * 动态相关的整合数据类
 */
public class FeedInfo implements Parcelable {

    /**
     * 动态数据
     */
    private TrendInfo feed;
    /**
     * 用户信息
     */
    private SimpleUserInfo user;

    /**
     * Both members are constructed unconditionally; a missing key passes null to the nested
     * constructor.
     */
    public FeedInfo(JSONObject jo) {
        feed = new TrendInfo(jo.optJSONObject("feed"));
        user = new SimpleUserInfo(jo.optJSONObject("user"));
    }

    public TrendInfo getFeed() {
        return feed;
    }

    public void setFeed(TrendInfo feed) {
        this.feed = feed;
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
        // Feed is written before user, and the Parcel constructor reads them in this same order.
        // Each read uses its class's loader so the nested CREATOR can be located.
        dest.writeParcelable(this.feed, flags);
        dest.writeParcelable(this.user, flags);
    }

    protected FeedInfo(Parcel in) {
        this.feed = in.readParcelable(TrendInfo.class.getClassLoader());
        this.user = in.readParcelable(SimpleUserInfo.class.getClassLoader());
    }

    public static final Creator<FeedInfo> CREATOR = new Creator<FeedInfo>() {
        @Override
        public FeedInfo createFromParcel(Parcel in) {
            return new FeedInfo(in);
        }

        @Override
        public FeedInfo[] newArray(int size) {
            return new FeedInfo[size];
        }
    };
}
