/*
 * Collects one vocal range detection attempt and turns it into the gamutCheck JSON string. The
 * constructor fills only the high or the low side, chosen by its flag. The other side's value
 * stays -1, which getGamutCheck reads as not measured. The file name fields sent in that JSON are
 * separate from the URL fields and start empty, so they have to be set through their setters
 * before getGamutCheck is called. Parcelable support writes all fifteen fields in one fixed order
 * and reads them back in that same order.
 */
package com.wu.main.model.info.detection;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音域检测
 */
public class GamutDetectionInfo implements Parcelable {

    /**
     * Set only by the two constructors; there is no setter.
     */
    private int checkId;
    /**
     * 高音值
     */
    private int high = -1;
    /**
     * Create times default to 0 and are sent as 0 unless their setters are called.
     */
    private long highCreateTime = 0;
    private String highSound;
    private String highDataFile;
    /**
     * 低音值
     */
    private int low = -1;
    private long lowCreateTime = 0;
    private String lowSound;
    private String lowDataFile;
    /**
     * 是否是高音检测
     */
    private boolean isHigh;

    /**
     * Names default to an empty string rather than null, so getGamutCheck sends an empty value for
     * any name never set. Setting one to null makes JSONObject.put drop that key.
     */
    private String highSoundName = "";
    private String highDataFileName = "";
    private String lowSoundName = "";
    private String lowDataFileName = "";
    /**
     * One start note shared by both sides; getGamutCheck writes it as both highInit and lowInit.
     */
    private int initNote;

    /**
     * @param highG        是否是高音检测
     * @param checkId      检测id
     * @param hOrL         高低音值
     * @param initNote     起音值
     * @param originalUrl  原声url
     * @param dataFileName 原声检测数据url
     */
    public GamutDetectionInfo(boolean highG, int checkId, int hOrL, int initNote,
                              String originalUrl, String dataFileName) {
        this.checkId = checkId;
        this.isHigh = highG;
        this.initNote = initNote;
        // Example: highG true with hOrL 20 sets high to 20 and keeps low at -1. It stores the URLs
        // on the high side only, leaving lowSound and lowDataFile null.
        if (highG) {
            this.high = hOrL;
            this.highSound = originalUrl;
            this.highDataFile = dataFileName;
        } else {
            this.low = hOrL;
            this.lowSound = originalUrl;
            this.lowDataFile = dataFileName;
        }
    }

    public String getGamutCheck() {
        JSONObject gamutCheck = new JSONObject();
        try {
            // Only a negative value counts as absent, so 0 is sent as a real measurement. With
            // high 20 and low -1 only the five high keys appear; after setLow(15) both groups
            // appear, with the same initNote.
            if (high >= 0) {
                gamutCheck.put("high", high);
                gamutCheck.put("highInit", initNote);
                gamutCheck.put("highSound", highSoundName);
                gamutCheck.put("highDataFile", highDataFileName);
                gamutCheck.put("highCreateTime", highCreateTime);
            }
            if (low >= 0) {
                gamutCheck.put("low", low);
                gamutCheck.put("lowInit", initNote);
                gamutCheck.put("lowSound", lowSoundName);
                gamutCheck.put("lowDataFile", lowDataFileName);
                gamutCheck.put("lowCreateTime", lowCreateTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gamutCheck.toString();
    }

    /**
     * This overload takes a boolean and sets the isHigh flag, while setHigh(int) below sets the
     * high value, so setHigh(true) and setHigh(5) change different fields.
     */
    public void setHigh(boolean high) {
        isHigh = high;
    }

    public boolean isHigh() {
        return isHigh;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public void setHighSound(String highSound) {
        this.highSound = highSound;
    }

    public void setHighDataFile(String highDataFile) {
        this.highDataFile = highDataFile;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public void setLowSound(String lowSound) {
        this.lowSound = lowSound;
    }

    public void setLowDataFile(String lowDataFile) {
        this.lowDataFile = lowDataFile;
    }

    public void setHighSoundName(String highSoundName) {
        this.highSoundName = highSoundName;
    }

    public void setHighDataFileName(String highDataFileName) {
        this.highDataFileName = highDataFileName;
    }

    public void setLowSoundName(String lowSoundName) {
        this.lowSoundName = lowSoundName;
    }

    public void setLowDataFileName(String lowDataFileName) {
        this.lowDataFileName = lowDataFileName;
    }

    public int getCheckId() {
        return checkId;
    }

    public int getHigh() {
        return high;
    }

    public String getHighDataFile() {
        return highDataFile;
    }

    public String getHighDataFileName() {
        return highDataFileName;
    }

    public String getHighSound() {
        return highSound;
    }

    public String getHighSoundName() {
        return highSoundName;
    }

    public long getHighCreateTime() {
        return highCreateTime;
    }

    public void setHighCreateTime(long highCreateTime) {
        this.highCreateTime = highCreateTime;
    }

    public long getLowCreateTime() {
        return lowCreateTime;
    }

    public void setLowCreateTime(long lowCreateTime) {
        this.lowCreateTime = lowCreateTime;
    }

    public int getLow() {
        return low;
    }

    public String getLowDataFile() {
        return lowDataFile;
    }

    public String getLowDataFileName() {
        return lowDataFileName;
    }

    public String getLowSound() {
        return lowSound;
    }

    public String getLowSoundName() {
        return lowSoundName;
    }

    public int getInitNote() {
        return initNote;
    }

    public void setInitNote(int initNote) {
        this.initNote = initNote;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay identical to the reads in the Parcel constructor. writeString
        // and readString also carry the null URL fields of the unmeasured side.
        dest.writeInt(this.checkId);
        dest.writeInt(this.high);
        dest.writeString(this.highSound);
        dest.writeString(this.highDataFile);
        dest.writeInt(this.low);
        dest.writeString(this.lowSound);
        dest.writeString(this.lowDataFile);
        // isHigh travels as one byte, 1 for true, and any nonzero byte reads back as true.
        dest.writeByte(this.isHigh ? (byte) 1 : (byte) 0);
        dest.writeString(this.highSoundName);
        dest.writeString(this.highDataFileName);
        dest.writeString(this.lowSoundName);
        dest.writeString(this.lowDataFileName);
        dest.writeInt(this.initNote);
        dest.writeLong(this.highCreateTime);
        dest.writeLong(this.lowCreateTime);
    }

    protected GamutDetectionInfo(Parcel in) {
        this.checkId = in.readInt();
        this.high = in.readInt();
        this.highSound = in.readString();
        this.highDataFile = in.readString();
        this.low = in.readInt();
        this.lowSound = in.readString();
        this.lowDataFile = in.readString();
        this.isHigh = in.readByte() != 0;
        this.highSoundName = in.readString();
        this.highDataFileName = in.readString();
        this.lowSoundName = in.readString();
        this.lowDataFileName = in.readString();
        this.initNote = in.readInt();
        this.highCreateTime = in.readLong();
        this.lowCreateTime = in.readLong();
    }

    public static final Creator<GamutDetectionInfo> CREATOR = new Creator<GamutDetectionInfo>() {
        @Override
        public GamutDetectionInfo createFromParcel(Parcel source) {
            return new GamutDetectionInfo(source);
        }

        @Override
        public GamutDetectionInfo[] newArray(int size) {
            return new GamutDetectionInfo[size];
        }
    };
}
