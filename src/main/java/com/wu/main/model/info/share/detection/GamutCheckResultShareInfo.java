/*
 * Shares a vocal range result: the constructor fixes the type to Gamut and the score to 0, stores
 * the highest and lowest note values and derives the note count from them. toJson adds high and
 * low to the base JSON and drops score. The parcel carries count, high and low after the base
 * fields.
 */
package com.wu.main.model.info.share.detection;

import android.os.Parcel;
import android.os.Parcelable;

import com.wu.main.model.info.share.ShareType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音域检测
 */
public class GamutCheckResultShareInfo extends BaseCheckResultShareInfo {

    private int count;//总计音数
    private int high;//最高音
    private int low;//最低音

    public GamutCheckResultShareInfo(String checkLogId, boolean isNewRecord, String grade, boolean showScoreScale, String scoreScale, int high, int low) {
        super(ShareType.Gamut, checkLogId, isNewRecord, grade, 0, showScoreScale, scoreScale);

        // A high of 0 gives a count of 0; otherwise the range is inclusive, e.g. high 60 and low
        // 48 give 60 - 48 + 1 = 13.
        if (high == 0) {
            this.count = 0;
        } else {
            this.count = high - low + 1;
        }
        this.high = high;
        this.low = low;
    }

    public int getCount() {
        return count;
    }

    public GamutCheckResultShareInfo setCount(int count) {
        this.count = count;
        return this;
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }

    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.put("high", high);
            jsonObject.put("low", low);
            // score is always 0 for this type unless setScore changes it, and it is removed from
            // the base output here; count is not sent either.
            jsonObject.remove("score");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.count);
        dest.writeInt(this.high);
        dest.writeInt(this.low);
    }

    protected GamutCheckResultShareInfo(Parcel in) {
        super(in);
        this.count = in.readInt();
        this.high = in.readInt();
        this.low = in.readInt();
    }

    public static final Parcelable.Creator<GamutCheckResultShareInfo> CREATOR = new Parcelable.Creator<GamutCheckResultShareInfo>() {
        @Override
        public GamutCheckResultShareInfo createFromParcel(Parcel source) {
            return new GamutCheckResultShareInfo(source);
        }

        @Override
        public GamutCheckResultShareInfo[] newArray(int size) {
            return new GamutCheckResultShareInfo[size];
        }
    };
}
