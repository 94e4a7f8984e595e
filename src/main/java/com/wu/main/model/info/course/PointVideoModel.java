/*
 * Remark video entry of a course: video address, intro text and cover picture, parsed from JSON
 * and parceled as three strings. BaseCourseDetailInfo builds lists of these objects and parcels
 * them through CREATOR.
 */
package com.wu.main.model.info.course;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 描述课程详情中的点评视频的数据类
 */
public class PointVideoModel implements Parcelable{

    /**
     * 视频地址
     */
    private String video;
    /**
     * 视频介绍
     */
    private String text;
    /**
     * 视频封面
     */
    private String picture;

    /**
     * Missing keys become empty strings.
     */
    public PointVideoModel(JSONObject jo) {
        this.video = jo.optString("video");
        this.text = jo.optString("text");
        this.picture = jo.optString("picture");
    }

    public String getVideo() {
        return video;
    }

    public String getText() {
        return text;
    }

    public String getPicture() {
        return picture;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.video);
        dest.writeString(this.text);
        dest.writeString(this.picture);
    }

    protected PointVideoModel(Parcel in) {
        this.video = in.readString();
        this.text = in.readString();
        this.picture = in.readString();
    }

    public static final Creator<PointVideoModel> CREATOR = new Creator<PointVideoModel>() {
        @Override
        public PointVideoModel createFromParcel(Parcel source) {
            return new PointVideoModel(source);
        }

        @Override
        public PointVideoModel[] newArray(int size) {
            return new PointVideoModel[size];
        }
    };
}
