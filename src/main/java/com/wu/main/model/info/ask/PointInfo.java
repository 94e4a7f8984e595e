/*
 * Holds one key point recommended in a teacher's answer: id, name, introduction, audio address and
 * a validity flag. It is built from server JSON with opt getters and passed between components as
 * a Parcelable whose write and read order must stay aligned.
 */
package com.wu.main.model.info.ask;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 老师回答中推荐的要点
 */
public class PointInfo implements Parcelable {

    /**
     * 要点ID
     */
    private int pointId;
    /**
     * 要点名称
     */
    private String name;
    /**
     * 要点介绍
     */
    private String content;
    /**
     * 要点讲解音频地址
     */
    private String audioFileUrl;
    /**
     * 要点是否有效 1:是 0:不是
     */
    private int alive;

    /**
     * Missing keys become 0 or empty strings.
     */
    public PointInfo(JSONObject jo) {
        // jo must be non-null, since its methods are called on it directly; optInt also turns
        // numeric strings such as "12" into numbers.
        pointId = jo.optInt("pointId");
        name = jo.optString("name");
        content = jo.optString("content");
        audioFileUrl = jo.optString("audioFileUrl");
        alive = jo.optInt("alive");
    }

    public int getPointId() {
        return pointId;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getAudioFileUrl() {
        return audioFileUrl;
    }

    /**
     * True only for exactly 1.
     */
    public boolean isAlive() {
        // So 0, 2 and -1 all count as invalid.
        return alive == 1;
    }

    /**
     * Takes the raw server value: 1 for valid, 0 for invalid.
     */
    public void setAlive(int alive) {
        this.alive = alive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes two ints and three strings, in the order the Parcel constructor reads them.
        dest.writeInt(this.pointId);
        dest.writeString(this.name);
        dest.writeString(this.content);
        dest.writeString(this.audioFileUrl);
        dest.writeInt(this.alive);
    }

    protected PointInfo(Parcel in) {
        this.pointId = in.readInt();
        this.name = in.readString();
        this.content = in.readString();
        this.audioFileUrl = in.readString();
        this.alive = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild a PointInfo after it crosses an Intent or a
     * Bundle.
     */
    public static final Creator<PointInfo> CREATOR = new Creator<PointInfo>() {
        @Override
        public PointInfo createFromParcel(Parcel source) {
            return new PointInfo(source);
        }

        @Override
        public PointInfo[] newArray(int size) {
            return new PointInfo[size];
        }
    };
}
