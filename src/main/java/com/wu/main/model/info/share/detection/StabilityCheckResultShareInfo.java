/*
 * Shares a stability result: the type is fixed to Stability, and two extra values, a record flag
 * and a data file string, are added. These travel only through the getters and the parcel, since
 * toJson is inherited unchanged.
 */
package com.wu.main.model.info.share.detection;

import android.os.Parcel;

import com.wu.main.model.info.share.ShareType;

/**
 * 稳定性检测
 */
public class StabilityCheckResultShareInfo extends BaseCheckResultShareInfo {

    /**
     * Set once by the constructor and with no setter, unlike dataFile, which setDataFile can
     * replace after construction.
     */
    private boolean mIsFormRecord;//是详情查询吗

    private String dataFile;

    public StabilityCheckResultShareInfo(String checkLogId,
                                         boolean isNewRecord,
                                         String grade,
                                         int score,
                                         boolean showScoreScale,
                                         String scoreScale,
                                         boolean isFormRecord,
                                         String dataFile) {
        super(ShareType.Stability, checkLogId, isNewRecord, grade, score, showScoreScale, scoreScale);
        mIsFormRecord = isFormRecord;
        this.dataFile = dataFile;
    }

    public boolean ismIsFormRecord() {
        return mIsFormRecord;
    }

    public String getDataFile() {
        return dataFile;
    }

    public void setDataFile(String dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base fields, the flag is written as one byte, 1 or 0, then the data file
        // string. The Parcel constructor reads them in this order and treats any nonzero byte as
        // true.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.mIsFormRecord ? (byte) 1 : (byte) 0);
        dest.writeString(this.dataFile);
    }

    protected StabilityCheckResultShareInfo(Parcel in) {
        super(in);
        this.mIsFormRecord = in.readByte() != 0;
        this.dataFile = in.readString();
    }

    public static final Creator<StabilityCheckResultShareInfo> CREATOR = new Creator<StabilityCheckResultShareInfo>() {
        @Override
        public StabilityCheckResultShareInfo createFromParcel(Parcel source) {
            return new StabilityCheckResultShareInfo(source);
        }

        @Override
        public StabilityCheckResultShareInfo[] newArray(int size) {
            return new StabilityCheckResultShareInfo[size];
        }
    };
}
