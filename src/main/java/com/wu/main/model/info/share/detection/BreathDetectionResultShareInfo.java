/*
 * Shares a breath detection result: the share type is fixed to Synthesize, and duration, power and
 * stability are added as plain ints. These three travel through the parcel after the base fields.
 * Because toJson is inherited, they appear only in the parcel and the getters.
 */
package com.wu.main.model.info.share.detection;

import android.os.Parcel;
import android.os.Parcelable;

import com.wu.main.model.info.share.ShareType;

/**
 * 综合测试
 */
public class BreathDetectionResultShareInfo extends BaseCheckResultShareInfo {

    private int duration;//时长
    private int power;//力度
    private int stability;//连续

    /**
     * Arguments arrive as duration, stability, power and are matched to fields by name, so the
     * order here differs from the order used in the parcel.
     */
    public BreathDetectionResultShareInfo(String checkLogId,
                                          boolean isNewRecord,
                                          String grade, int score,
                                          boolean showScoreScale,
                                          String scoreScale,
                                          int duration,
                                          int stability,
                                          int power) {
        super(ShareType.Synthesize, checkLogId, isNewRecord, grade, score, showScoreScale, scoreScale);
        this.duration = duration;
        this.power = power;
        this.stability = stability;
    }

    public int getDuration() {
        return duration;
    }

    public int getPower() {
        return power;
    }

    public int getStability() {
        return stability;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first; the three ints follow as duration, power, stability, which the
        // Parcel constructor reads back in exactly that order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.duration);
        dest.writeInt(this.power);
        dest.writeInt(this.stability);
    }

    protected BreathDetectionResultShareInfo(Parcel in) {
        super(in);
        this.duration = in.readInt();
        this.power = in.readInt();
        this.stability = in.readInt();
    }

    public static final Parcelable.Creator<BreathDetectionResultShareInfo> CREATOR = new Parcelable.Creator<BreathDetectionResultShareInfo>() {
        @Override
        public BreathDetectionResultShareInfo createFromParcel(Parcel source) {
            return new BreathDetectionResultShareInfo(source);
        }

        @Override
        public BreathDetectionResultShareInfo[] newArray(int size) {
            return new BreathDetectionResultShareInfo[size];
        }
    };
}
