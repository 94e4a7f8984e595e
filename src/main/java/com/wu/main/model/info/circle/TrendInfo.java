/*
 * Represents one feed post: its text, time, praise and comment counts, the viewer's praise flag,
 * picture names, and an optional shared check report or practice record. It is parsed from server
 * JSON through JsonUtils, turns its picture names into full image addresses on demand in
 * getPictureListWithEx, and moves between components as a Parcelable. The counts and the praise
 * flag have setters, so a screen can update its own copy in place.
 */
package com.wu.main.model.info.circle;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.AppConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 动态数据
 */
public class TrendInfo implements Parcelable {

    private String feedId;                   // 动态id
    private String message;                  // 动态文字
    private long createTime;                 // 发布时间
    private int praise;                      // 点赞数
    private int comment;                     // 评论数
    private int isPraised;                   // 是否已点赞 1是
    private ArrayList<String> pictureList;   // 图片名称
    private int sharePointType;              // 分享类型 0不分享,1检测报告,2练习记录
    private int sharePointId;                // 分享的检测或练习id
    private String sharePointName;           // 分享的名称
    private int trainType;                   // 分享练习的类型 0气息,1音准

    /**
     * Starts with an empty picture list, so getPictureList is not null for a blank post; the other
     * fields keep their defaults.
     */
    public TrendInfo() {
        pictureList = new ArrayList<>();
    }

    /**
     * A null object gives an empty trend with an empty picture list.
     */
    public TrendInfo(JSONObject jo) {
        feedId = JsonUtils.getString(jo, "feedId");
        message = JsonUtils.getString(jo, "message");
        createTime = JsonUtils.getLong(jo, "createTime");
        praise = JsonUtils.getInt(jo, "praise");
        comment = JsonUtils.getInt(jo, "comment");
        isPraised = JsonUtils.getInt(jo, "isPraised");
        // Copies into a new ArrayList to match the field's type, which also keeps this list
        // separate from the one JsonUtils returned.
        pictureList = new ArrayList<>(JsonUtils.getStringList(jo, "pictureList"));
        // sharePointId and sharePointName only mean something when sharePointType is not 0, and
        // trainType only when it is 2.
        sharePointType = JsonUtils.getInt(jo, "sharePointType");
        sharePointId = JsonUtils.getInt(jo, "sharePointId");
        sharePointName = JsonUtils.getString(jo, "sharePointName");
        trainType = JsonUtils.getInt(jo, "trainType");
    }

    public String getFeedId() {
        return feedId;
    }

    public String getMessage() {
        return message;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public boolean isPraised() {
        // Only a stored 1 counts as praised; setIsPraised takes that raw value.
        return isPraised == 1;
    }

    public void setIsPraised(int isPraised) {
        this.isPraised = isPraised;
    }

    public ArrayList<String> getPictureList() {
        return pictureList;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here.
     */
    public void setPictureList(ArrayList<String> pictureList) {
        this.pictureList = pictureList;
    }

    /**
     * The pictures as full addresses (AppConfig.getImageUrl of each name).
     */
    public ArrayList<String> getPictureListWithEx() {
        // Builds a fresh list on each call, so callers may change it without touching pictureList;
        // a null pictureList gives an empty result.
        ArrayList<String> list = new ArrayList<>();
        if (pictureList != null) {
            for (String name : pictureList) {
                // Order is kept, so index i in the result matches index i in pictureList.
                list.add(AppConfig.getImageUrl(name));
            }
        }
        return list;
    }

    public int getSharePointType() {
        return sharePointType;
    }

    public int getSharePointId() {
        return sharePointId;
    }

    public String getSharePointName() {
        return sharePointName;
    }

    public int getTrainType() {
        return trainType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eleven values in a fixed order; the Parcel constructor must read them back in
        // exactly this sequence and with the same types, such as writeLong for createTime.
        dest.writeString(feedId);
        dest.writeString(message);
        dest.writeLong(createTime);
        dest.writeInt(praise);
        dest.writeInt(comment);
        dest.writeInt(isPraised);
        // For a null list, writeStringList writes a marker, and createStringArrayList then gives
        // null back.
        dest.writeStringList(pictureList);
        dest.writeInt(sharePointType);
        dest.writeInt(sharePointId);
        dest.writeString(sharePointName);
        dest.writeInt(trainType);
    }

    /**
     * Rebuilds a post from the output of writeToParcel, reading each value in the order it was
     * written.
     */
    protected TrendInfo(Parcel in) {
        feedId = in.readString();
        message = in.readString();
        createTime = in.readLong();
        praise = in.readInt();
        comment = in.readInt();
        isPraised = in.readInt();
        pictureList = in.createStringArrayList();
        sharePointType = in.readInt();
        sharePointId = in.readInt();
        sharePointName = in.readString();
        trainType = in.readInt();
    }

    /**
     * Lets Android recreate TrendInfo objects, for instance from an Intent extra.
     */
    public static final Creator<TrendInfo> CREATOR = new Creator<TrendInfo>() {
        @Override
        public TrendInfo createFromParcel(Parcel in) {
            return new TrendInfo(in);
        }

        @Override
        public TrendInfo[] newArray(int size) {
            return new TrendInfo[size];
        }
    };
}
