/*
 * Holds the high and low reference audio, pitch and example audio for an intonation check, plus
 * the size and count of its resource files, read from a check item's detail JSON. An instance can
 * be built from JSON, empty, or from a Parcel, and it is Parcelable so it can be passed between
 * Android components. The setters let callers replace any field after construction.
 */
package com.wu.main.model.info.check;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class IntonationCheckDetailInfo implements Parcelable{

    private String highAudio; // 高音音频
    /**
     * highMid and lowMid are kept as text exactly as received; nothing here converts them to
     * numbers.
     */
    private String highMid; // 高音音高
    private String highExampleAudio; // 高音示例音频
    private String lowAudio; // 低音音频
    private String lowMid; // 低音音高
    private String lowExampleAudio; // 低音示例音频
    /**
     * optInt truncates a fractional JSON number toward zero, so a resourceSize of 12.9 is stored
     * as 12.
     */
    private int resourceSize; // 资源文件大小
    private int resourceCount; // 资源文件数量

    /**
     * Missing keys become empty strings or 0 through optString and optInt, so a sparse object
     * still yields a usable instance. detailJson itself must be non-null.
     */
    public IntonationCheckDetailInfo(JSONObject detailJson) {
        highAudio = detailJson.optString("highAudio");
        highMid = detailJson.optString("highMid");
        highExampleAudio = detailJson.optString("highExampleAudio");
        lowAudio = detailJson.optString("lowAudio");
        lowMid = detailJson.optString("lowMid");
        lowExampleAudio = detailJson.optString("lowExampleAudio");
        resourceSize = detailJson.optInt("resourceSize");
        resourceCount = detailJson.optInt("resourceCount");
    }

    public String getHighAudio() {
        return highAudio;
    }

    public void setHighAudio(String highAudio) {
        this.highAudio = highAudio;
    }

    public String getHighMid() {
        return highMid;
    }

    public void setHighMid(String highMid) {
        this.highMid = highMid;
    }

    public String getLowAudio() {
        return lowAudio;
    }

    public void setLowAudio(String lowAudio) {
        this.lowAudio = lowAudio;
    }

    public String getLowMid() {
        return lowMid;
    }

    public void setLowMid(String lowMid) {
        this.lowMid = lowMid;
    }

    public int getResourceSize() {
        return resourceSize;
    }

    public void setResourceSize(int resourceSize) {
        this.resourceSize = resourceSize;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }

    public String getHighExampleAudio() {
        return highExampleAudio;
    }

    public void setHighExampleAudio(String highExampleAudio) {
        this.highExampleAudio = highExampleAudio;
    }

    public String getLowExampleAudio() {
        return lowExampleAudio;
    }

    public void setLowExampleAudio(String lowExampleAudio) {
        this.lowExampleAudio = lowExampleAudio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: six strings in field declaration
        // order, then resourceSize and resourceCount. Reordering either side silently shifts
        // values into the wrong fields, because a Parcel carries no field names.
        dest.writeString(this.highAudio);
        dest.writeString(this.highMid);
        dest.writeString(this.highExampleAudio);
        dest.writeString(this.lowAudio);
        dest.writeString(this.lowMid);
        dest.writeString(this.lowExampleAudio);
        dest.writeInt(this.resourceSize);
        dest.writeInt(this.resourceCount);
    }

    /**
     * Leaves every string null and both counts 0, unlike the JSON constructor, which yields empty
     * strings for missing keys.
     */
    public IntonationCheckDetailInfo() {
    }

    protected IntonationCheckDetailInfo(Parcel in) {
        this.highAudio = in.readString();
        this.highMid = in.readString();
        this.highExampleAudio = in.readString();
        this.lowAudio = in.readString();
        this.lowMid = in.readString();
        this.lowExampleAudio = in.readString();
        this.resourceSize = in.readInt();
        this.resourceCount = in.readInt();
    }

    /**
     * Lets Android rebuild instances through the protected Parcel constructor. newArray returns an
     * array of nulls of the requested size.
     */
    public static final Parcelable.Creator<IntonationCheckDetailInfo> CREATOR = new Parcelable.Creator<IntonationCheckDetailInfo>() {
        @Override
        public IntonationCheckDetailInfo createFromParcel(Parcel source) {
            return new IntonationCheckDetailInfo(source);
        }

        @Override
        public IntonationCheckDetailInfo[] newArray(int size) {
            return new IntonationCheckDetailInfo[size];
        }
    };
}
