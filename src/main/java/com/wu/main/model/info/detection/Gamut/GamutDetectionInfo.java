/*
 * Tracks one pitch range test as it runs. It holds the lowest or highest note reached, its
 * recording and analysis data file, and upload names for both, with -1 marking a side not yet
 * measured. The public constructor fills one side chosen by a flag, setters fill the rest, and
 * getGamutCheck turns whichever sides are measured into a JSON string. The whole state can cross
 * Android components as a Parcelable, written and read in one fixed field order.
 */
package com.wu.main.model.info.detection.Gamut;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 音域测试总信息
 */
public class GamutDetectionInfo implements Parcelable{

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

    private int checkId;//检测类型

    /**
     * -1 means no highest note yet; getGamutCheck leaves out every high key while the value is
     * negative.
     */
    private int high = -1; //最高音
    private String highSound;
    private String highDataFile;
    private long highCreateTime = 0;

    /**
     * Same -1 rule as high, applied to the low keys.
     */
    private int low = -1; //最低音
    private String lowSound;
    private String lowDataFile;
    private long lowCreateTime = 0;

    /**
     * Which side the current test measures. It is set from the constructor flag and can be changed
     * with setHigh(boolean).
     */
    private boolean isHigh; //当前测试的值

    private int initNote; //初始化试唱音

    /**
     * The Name fields start as empty strings rather than null, and getGamutCheck sends these
     * names, not highSound or lowSound themselves.
     */
    private String highSoundName = "";
    private String highDataFileName = "";
    private String lowSoundName = "";
    private String lowDataFileName = "";


    protected GamutDetectionInfo(Parcel in) {
        checkId = in.readInt();
        high = in.readInt();
        highSound = in.readString();
        highDataFile = in.readString();
        low = in.readInt();
        lowSound = in.readString();
        lowDataFile = in.readString();
        // A boolean is read as one byte, nonzero meaning true, to match writeByte in
        // writeToParcel.
        isHigh = in.readByte() != 0;
        highSoundName = in.readString();
        highDataFileName = in.readString();
        lowSoundName = in.readString();
        lowDataFileName = in.readString();
        // initNote and the two create times sit at the end of the stream, after the four name
        // strings.
        initNote = in.readInt();
        highCreateTime = in.readLong();
        lowCreateTime = in.readLong();
    }


    /**
     * Only the side selected by highGamut receives lowOrHigh, sound and dataFile; the other side
     * keeps its -1 note and null paths. For example, highGamut true with lowOrHigh 60 gives high
     * 60 and low -1.
     */
    public GamutDetectionInfo(boolean highGamut,int checkId, int lowOrHigh, int initNote, String sound, String dataFile) {
        this.checkId = checkId;
        isHigh = highGamut;
        this.initNote = initNote;
        if(highGamut) {
            high = lowOrHigh;
            highSound = sound;
            highDataFile = dataFile;
        } else {
            low = lowOrHigh;
            lowSound = sound;
            lowDataFile = dataFile;
        }
    }

    public String getGamutCheck(){
        JSONObject gamutCheck = new JSONObject();
        try {
            // With high 60 and low -1, the result holds only high, highInit, highSound,
            // highDataFile and highCreateTime. With both negative it is the empty object {}.
            if(high >= 0){
                gamutCheck.put("high", high);
                // Both highInit and lowInit take the single initNote field.
                gamutCheck.put("highInit", initNote);
                gamutCheck.put("highSound",highSoundName);
                gamutCheck.put("highDataFile",highDataFileName);
                gamutCheck.put("highCreateTime", highCreateTime);
            }
            if(low >= 0){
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
     * Overloads setHigh(int): the boolean form changes only the isHigh flag, and the int form
     * changes only the note.
     */
    public void setHigh(boolean high) {
        this.isHigh = high;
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
        // Must stay in step with the Parcel constructor.
        dest.writeInt(checkId);
        dest.writeInt(high);
        dest.writeString(highSound);
        dest.writeString(highDataFile);
        dest.writeInt(low);
        dest.writeString(lowSound);
        dest.writeString(lowDataFile);
        dest.writeByte((byte) (isHigh ? 1 : 0));
        dest.writeString(highSoundName);
        dest.writeString(highDataFileName);
        dest.writeString(lowSoundName);
        dest.writeString(lowDataFileName);
        dest.writeInt(initNote);
        dest.writeLong(highCreateTime);
        dest.writeLong(lowCreateTime);
    }
}
