/*
 * Carries the shared fields of one detection result and exports them in two forms. toJson builds a
 * JSONObject with the check-log id, score, score scale and new-record flag. writeToParcel and the
 * Parcel constructor move the whole object between Android components. Subclasses pass a fixed
 * ShareType, add their own fields and may extend toJson; they append their fields to the parcel
 * after the base ones and read them back in that same order.
 */
package com.wu.main.model.info.share.detection;

import android.os.Parcel;
import android.os.Parcelable;

import com.wu.main.model.info.SharePointType;
import com.wu.main.model.info.share.ShareType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测结果基类
 */
public class BaseCheckResultShareInfo implements Parcelable {

    protected ShareType checkType;//测试种类
    private String mCheckLogId;
    protected boolean isNewRecord;//是否新记录
    protected String grade;//等级
    protected int score;//分数
    protected boolean showScoreScale;//显示分数
    protected String scoreScale;//分数级别

    private int sharePointType;
    private int sharePointID;
    private String sharePointName;


    /**
     * checkType must not be null, because its id and name are read below and a null value throws
     * NullPointerException.
     */
    public BaseCheckResultShareInfo(ShareType checkType, String checkLogId, boolean isNewRecord, String grade, int score, boolean showScoreScale, String scoreScale) {
        this.checkType = checkType;
        this.mCheckLogId = checkLogId;
        this.isNewRecord = isNewRecord;
        this.grade = grade;
        this.score = score;
        this.showScoreScale = showScoreScale;
        this.scoreScale = scoreScale;

        // The three share-point values are derived here: the type is the ordinal of
        // SharePointType.Detection, and the id and name come from checkType. Otherwise they are
        // only restored from a parcel, and no setter changes them.
        this.sharePointType = SharePointType.Detection.ordinal();
        this.sharePointID = checkType.getId();
        this.sharePointName = checkType.getName();
    }

    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("checkLogId", mCheckLogId);
            jsonObject.put("score", score);
            jsonObject.put("scoreScale", scoreScale);
            // The flag is sent as the integer 1 or 0 rather than a JSON boolean; grade,
            // showScoreScale and checkType are not written at all.
            jsonObject.put("newRecord", isNewRecord ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject;
    }

    public ShareType getCheckType() {
        return checkType;
    }

    public BaseCheckResultShareInfo setCheckType(ShareType checkType) {
        this.checkType = checkType;
        return this;
    }

    public boolean isNewRecord() {
        return isNewRecord;
    }

    public String getGrade() {
        return grade;
    }

    public BaseCheckResultShareInfo setGrade(String grade) {
        this.grade = grade;
        return this;
    }

    public BaseCheckResultShareInfo setNewRecord(boolean newRecord) {
        isNewRecord = newRecord;
        return this;
    }

    public int getScore() {
        return score;
    }

    public BaseCheckResultShareInfo setScore(int score) {
        this.score = score;
        return this;
    }

    public String getScoreScale() {
        return scoreScale;
    }

    public BaseCheckResultShareInfo setScoreScale(String scoreScale) {
        this.scoreScale = scoreScale;
        return this;
    }

    public String getCheckLogId() {
        return mCheckLogId;
    }

    public BaseCheckResultShareInfo setCheckLogId(String checkLogId) {
        this.mCheckLogId = checkLogId;
        return this;
    }

    public int getSharePointType() {
        return sharePointType;
    }

    public int getSharePointID() {
        return sharePointID;
    }

    public String getSharePointName() {
        return sharePointName;
    }

    /**
     * Being static, this returns the base creator even when called through a subclass name, so it
     * builds only base instances.
     */
    public static Creator<BaseCheckResultShareInfo> getCREATOR() {
        return CREATOR;
    }

    public boolean isShowScoreScale() {
        return showScoreScale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor, field for field;
     * subclasses call this first and append their own values after sharePointName.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null checkType is stored as -1 and any other as its ordinal, so the writer and reader
        // must share the same ShareType declaration order.
        dest.writeInt(this.checkType == null ? -1 : this.checkType.ordinal());
        dest.writeByte(this.isNewRecord ? (byte) 1 : (byte) 0);
        dest.writeString(this.grade);
        dest.writeInt(this.score);
        dest.writeByte((byte) (this.showScoreScale ? 1 : 0));
        dest.writeString(this.scoreScale);
        dest.writeString(this.mCheckLogId);
        dest.writeInt(this.sharePointType);
        dest.writeInt(this.sharePointID);
        dest.writeString(this.sharePointName);
    }

    protected BaseCheckResultShareInfo(Parcel in) {
        int tmpCheckType = in.readInt();
        // Reverses the encoding above: -1 gives null, and any other value indexes
        // ShareType.values(), e.g. 0 gives the first declared constant.
        this.checkType = tmpCheckType == -1 ? null : ShareType.values()[tmpCheckType];
        this.isNewRecord = in.readByte() != 0;
        this.grade = in.readString();
        this.score = in.readInt();
        this.showScoreScale = in.readByte() != 0;
        this.scoreScale = in.readString();
        this.mCheckLogId = in.readString();
        this.sharePointType = in.readInt();
        this.sharePointID = in.readInt();
        this.sharePointName = in.readString();
    }

    /**
     * Recreates plain base objects only; each subclass declares its own CREATOR that also reads
     * its extra fields.
     */
    public static final Creator<BaseCheckResultShareInfo> CREATOR = new Creator<BaseCheckResultShareInfo>() {
        @Override
        public BaseCheckResultShareInfo createFromParcel(Parcel source) {
            return new BaseCheckResultShareInfo(source);
        }

        @Override
        public BaseCheckResultShareInfo[] newArray(int size) {
            return new BaseCheckResultShareInfo[size];
        }
    };
}
