/*
 * Training history record holding the pass count, failure count and training time, built from JSON
 * or from explicit values. The class is Parcelable so it can pass between components. getPercent
 * derives the pass rate as a whole-number percentage.
 */
package com.wu.main.model.info.course;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 训练的历史结果
 */
public class TrainHistoryResultModel implements Parcelable {

    /**
     * 通过次数
     */
    private int passCount;
    /**
     * 未通过次数
     */
    private int noPassCount;
    /**
     * 训练时间
     */
    private long createTime;

    public TrainHistoryResultModel(JSONObject resultInfo){
        passCount = resultInfo.optInt("passCount");
        noPassCount = resultInfo.optInt("noPassCount");
        createTime = resultInfo.optLong("createTime");
    }

    public TrainHistoryResultModel(int passCount, int noPassCount, long createTime) {
        this.passCount = passCount;
        this.noPassCount = noPassCount;
        this.createTime = createTime;
    }

    /**
     * Returns 0 when there are no attempts, which avoids dividing by zero. Otherwise the rate is
     * formatted with pattern "0", which rounds half-even, and parsed back. For example, 2 passes
     * and 1 failure give 66.67, which becomes 67, while 5 of 8 gives 62.5, which becomes 62.
     */
    public int getPercent(){
        return (passCount + noPassCount)==0?0: Integer.valueOf(new DecimalFormat("0").format((passCount * 100F) / (passCount + noPassCount)));
    }

    public int getPassCount() {
        return passCount;
    }

    public int getNoPassCount() {
        return noPassCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setNoPassCount(int noPassCount) {
        this.noPassCount = noPassCount;
    }

    public void setPassCount(int passCount) {
        this.passCount = passCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes an int, an int and a long; the Parcel constructor reads them in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.passCount);
        dest.writeInt(this.noPassCount);
        dest.writeLong(this.createTime);
    }

    protected TrainHistoryResultModel(Parcel in) {
        this.passCount = in.readInt();
        this.noPassCount = in.readInt();
        this.createTime = in.readLong();
    }

    public static final Creator<TrainHistoryResultModel> CREATOR = new Creator<TrainHistoryResultModel>() {
        @Override
        public TrainHistoryResultModel createFromParcel(Parcel source) {
            return new TrainHistoryResultModel(source);
        }

        @Override
        public TrainHistoryResultModel[] newArray(int size) {
            return new TrainHistoryResultModel[size];
        }
    };
}
