/*
 * Carries the setup for one check, read from a JSON object. Its top level gives the video, target
 * and introduction, and its nested checkInfo object gives the audio and resource figures. The
 * check id is not in the JSON and must be set afterwards with setCheckId. Instances travel between
 * Android components as a Parcelable, written and read back field by field in one fixed order.
 */
package com.wu.main.model.info.detection;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

public class CheckInfo implements Parcelable{

    public static final Creator<CheckInfo> CREATOR = new Creator<CheckInfo>() {
        @Override
        public CheckInfo createFromParcel(Parcel source) {
            return new CheckInfo(source);
        }

        @Override
        public CheckInfo[] newArray(int size) {
            return new CheckInfo[size];
        }
    };

    private int checkId;
    private String prologueVideo;
    private String singAudio;
    private String warningAudio;
    private String target;
    private String introduce;
    private int resourceCount;
    private int resourceSize;

    /**
     * The object must not be null, since the first three lines call optString on it directly;
     * missing top-level keys give empty strings.
     */
    public CheckInfo(JSONObject breathCheckObj) {
        prologueVideo = breathCheckObj.optString("prologueVideo");
        target = breathCheckObj.optString("target");
        introduce = breathCheckObj.optString("introduce");
        // What the getters for the nested fields return when checkInfo is absent depends on
        // JsonUtils.
        final JSONObject checkInfo = JsonUtils.getJSONObject(breathCheckObj, "checkInfo");
        singAudio = JsonUtils.getString(checkInfo, "singAudio");
        warningAudio = JsonUtils.getString(checkInfo, "warningAudio");
        resourceSize = JsonUtils.getInt(checkInfo, "resourceSize");
        resourceCount = JsonUtils.getInt(checkInfo, "resourceCount");
    }

    public void setCheckId(int checkId) {
        this.checkId = checkId;
    }

    public int getCheckId() {
        return checkId;
    }

    public String getPrologueVideo() {
        return prologueVideo;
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

    public int getResourceSize() {
        return resourceSize;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // checkId is written first and resourceCount before resourceSize. The Parcel constructor
        // reads in this same order, so any change here must be mirrored there or values land in
        // the wrong fields.
        dest.writeInt(checkId);
        dest.writeString(prologueVideo);
        dest.writeString(singAudio);
        dest.writeString(warningAudio);
        dest.writeString(target);
        dest.writeString(introduce);
        dest.writeInt(resourceCount);
        dest.writeInt(resourceSize);
    }

    protected CheckInfo(Parcel in) {
        checkId = in.readInt();
        prologueVideo = in.readString();
        singAudio = in.readString();
        warningAudio = in.readString();
        target = in.readString();
        introduce = in.readString();
        resourceCount = in.readInt();
        resourceSize = in.readInt();
    }
}
