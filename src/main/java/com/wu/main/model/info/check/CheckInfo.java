/*
 * Holds one check item read from JSON and carries it between Android components as a Parcelable.
 * The constructor copies each field with optInt or optString, so a missing key becomes 0 or an
 * empty string rather than an error. The checkInfo field keeps its detail payload as raw JSON text
 * and parses it on demand into a breath or an intonation detail object; the caller decides which
 * one applies. writeToParcel and the Parcel constructor must list the fields in exactly the same
 * order and types.
 */
package com.wu.main.model.info.check;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInfo implements Parcelable{

    private int checkId; // 检测项ID
    private int checkType; // 检测类型
    private String name; // 检测名称
    private String intro; // 检测一级介绍
    private int index;

    private String picture;
    private String prologueVideo; // 	检测详情介绍视频链接
    private String prologueAudio; // 检测详情介绍音频链接
    private String prologuePicture; // 	检测详情介绍图链接
    private String singAudio; // 检测音频
    private String warningAudio; // 检测预警音频
    private String checkInfo; // 检测信息
    private String target;// 检测内容
    private String introduce; // 检测准备工作

    /**
     * True only when checkType equals 1. Any other value gives false, including the 0 stored for a
     * missing key.
     */
    public boolean isVoiceRangeDetection() {
        return checkType == 1;
    }

    /**
     * breathCheckObj must be non-null, since every assignment dereferences it.
     */
    public CheckInfo(JSONObject breathCheckObj) {
        checkId = breathCheckObj.optInt("checkId");
        checkType = breathCheckObj.optInt("checkType");
        name = breathCheckObj.optString("name");
        intro = breathCheckObj.optString("intro");
        index = breathCheckObj.optInt("index");

        picture = breathCheckObj.optString("picture");
        prologueVideo = breathCheckObj.optString("prologueVideo");
        prologueAudio = breathCheckObj.optString("prologueAudio");
        prologuePicture = breathCheckObj.optString("prologuePicture");
        singAudio = breathCheckObj.optString("singAudio");
        warningAudio = breathCheckObj.optString("warningAudio");
        checkInfo = breathCheckObj.optString("checkInfo");

        target = breathCheckObj.optString("target");
        introduce = breathCheckObj.optString("introduce");
    }

    public int getCheckId() {
        return checkId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPrologueVideo() {
        return prologueVideo;
    }

    public String getProloguePicture() {
        return prologuePicture;
    }

    public String getSingAudio() {
        return singAudio;
    }

    public String getWarningAudio() {
        return warningAudio;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Parses the stored checkInfo text on every call and returns a new object each time. If the
     * text is not valid JSON, the exception is printed and null is returned, so callers must
     * null-check. An empty string, which is the value stored for a missing key, fails to parse and
     * also gives null.
     */
    public BreathCheckDetailInfo getBreathCheckDetailInfo() {
        BreathCheckDetailInfo checkInfo = null;
        try {
            checkInfo = new BreathCheckDetailInfo(new JSONObject(this.checkInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkInfo;
    }

    /**
     * Parses the same text as the breath variant, but into the intonation detail type. Calling
     * this on breath data still succeeds, with empty strings and zeros for whichever intonation
     * keys are absent.
     */
    public IntonationCheckDetailInfo getIntonationCheckDetailInfo() {
        IntonationCheckDetailInfo checkInfo = null;
        try {
            checkInfo = new IntonationCheckDetailInfo(new JSONObject(this.checkInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkInfo;
    }

    public void setCheckInfo(String checkInfo) {
        this.checkInfo = checkInfo;
    }

    public String getIntro() {
        return intro;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must equal the read order in CheckInfo(Parcel): checkId, checkType,
        // name, intro and index, then nine strings. A new field must be inserted at the same
        // position in both places, or later values shift into the wrong fields.
        dest.writeInt(this.checkId);
        dest.writeInt(this.checkType);
        dest.writeString(this.name);
        dest.writeString(this.intro);
        dest.writeInt(this.index);
        dest.writeString(this.picture);
        dest.writeString(this.prologueVideo);
        dest.writeString(this.prologueAudio);
        dest.writeString(this.prologuePicture);
        dest.writeString(this.singAudio);
        dest.writeString(this.warningAudio);
        dest.writeString(this.checkInfo);
        dest.writeString(this.target);
        dest.writeString(this.introduce);
    }

    protected CheckInfo(Parcel in) {
        this.checkId = in.readInt();
        this.checkType = in.readInt();
        this.name = in.readString();
        this.intro = in.readString();
        this.index = in.readInt();
        this.picture = in.readString();
        this.prologueVideo = in.readString();
        this.prologueAudio = in.readString();
        this.prologuePicture = in.readString();
        this.singAudio = in.readString();
        this.warningAudio = in.readString();
        this.checkInfo = in.readString();
        this.target = in.readString();
        this.introduce = in.readString();
    }

    /**
     * Lets Android rebuild CheckInfo instances from a Parcel through the protected constructor.
     * newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<CheckInfo> CREATOR = new Parcelable.Creator<CheckInfo>() {
        @Override
        public CheckInfo createFromParcel(Parcel source) {
            return new CheckInfo(source);
        }

        @Override
        public CheckInfo[] newArray(int size) {
            return new CheckInfo[size];
        }
    };
}
