/*
 * Wraps either a detection share info or a practice share info together with a ShareType; each
 * constructor sets exactly one of the two, and the other stays null. Parceling writes both
 * objects, one of them null, followed by the enum ordinal, or -1 for a null type. getShareData
 * builds JSON only from detection info whose type id is below 4; in every other case it returns an
 * empty JSON object.
 */
package com.wu.main.model.info.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.wu.main.model.info.share.detection.BaseCheckResultShareInfo;
import com.wu.main.model.info.share.practice.BasePracticeResultShareInfo;

import org.json.JSONObject;

public class ResultShareInfo implements Parcelable {
    private BaseCheckResultShareInfo detectionShareInfo;
    private BasePracticeResultShareInfo practiceShareInfo;
    private ShareType shareType;

    /**
     * practiceShareInfo stays null with this constructor.
     */
    public ResultShareInfo(BaseCheckResultShareInfo shareInfo, ShareType shareType) {
        detectionShareInfo = shareInfo;
        this.shareType = shareType;
    }

    public ResultShareInfo(BasePracticeResultShareInfo shareInfo, ShareType shareType) {
        practiceShareInfo = shareInfo;
        this.shareType = shareType;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public BaseCheckResultShareInfo getDetectionShareInfo() {
        return detectionShareInfo;
    }

    public BasePracticeResultShareInfo getPracticeShareInfo() {
        return practiceShareInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.detectionShareInfo, flags);
        dest.writeParcelable(this.practiceShareInfo, flags);
        // Stores the ordinal, not the id, so reordering the ShareType constants changes what
        // parcels written earlier decode to; -1 marks a null type.
        dest.writeInt(this.shareType == null ? -1 : this.shareType.ordinal());
    }

    protected ResultShareInfo(Parcel in) {
        this.detectionShareInfo = in.readParcelable(BaseCheckResultShareInfo.class.getClassLoader());
        this.practiceShareInfo = in.readParcelable(BasePracticeResultShareInfo.class.getClassLoader());
        int tmpShareType = in.readInt();
        // Maps -1 back to null; any other value indexes values() directly.
        this.shareType = tmpShareType == -1 ? null : ShareType.values()[tmpShareType];
    }

    public static final Parcelable.Creator<ResultShareInfo> CREATOR = new Parcelable.Creator<ResultShareInfo>() {
        @Override
        public ResultShareInfo createFromParcel(Parcel source) {
            return new ResultShareInfo(source);
        }

        @Override
        public ResultShareInfo[] newArray(int size) {
            return new ResultShareInfo[size];
        }
    };

    public String getShareData() {
        JSONObject jsonObject = new JSONObject();
        // shareType must be non-null here. Example: Stability (id 1) with detection info gives
        // that info's JSON, while Synthesize (id 4) fails the id < 4 test and gives "{}".
        if (shareType.getId() < 4 && detectionShareInfo != null) {
            jsonObject = detectionShareInfo.toJson();
        }
        return jsonObject.toString();
    }

    public boolean isDetection() {
        // Ids 1 to 4 count as detection, so Synthesize is a detection here even though
        // getShareData returns "{}" for it.
        return shareType.getId() <= 4;
    }
}
