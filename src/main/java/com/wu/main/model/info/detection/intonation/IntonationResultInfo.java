/*
 * Carries the outcome of one intonation diagnosis: the recording path, a float score, the
 * per-point ResultInfo list, gender and a demonstration audio path. It moves between Android
 * components as a Parcelable. toJson turns it into a JSON object in which the score is rounded to
 * a whole number. The constructor stores the given list by reference.
 */
package com.wu.main.model.info.detection.intonation;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.widget.view.intonation.ResultInfo;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 声调诊断结果数据
 */
public class IntonationResultInfo implements Parcelable {
    private String sound;//录音文件地址
    private float score;//评分
    private ArrayList<ResultInfo> dataInfo;//数据
    private int gender;//性别
    private String demonAudio;


    public IntonationResultInfo(String sound, float score, ArrayList<ResultInfo> dataInfo, int gender, String demonAudio) {
        this.sound = sound;
        this.score = score;
        this.dataInfo = dataInfo;
        this.gender = gender;
        this.demonAudio = demonAudio;
    }

    public String getSound() {
        return sound;
    }

    public int getScore() {
        // The float is widened to an exact BigDecimal and rounded to zero decimals, half up. For
        // example, 84.5 gives 85, 84.49 gives 84, and -2.5 gives -3, because HALF_UP rounds ties
        // away from zero.
        return new BigDecimal(score).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public ArrayList<ResultInfo> getDataInfo() {
        return dataInfo;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Returns this so the call can be chained.
     */
    public IntonationResultInfo setSound(String sound) {
        this.sound = sound;
        return this;
    }

    public String getDemonAudio() {
        return demonAudio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (sound, demonAudio, score, dataInfo, gender) must match the read
        // order in the Parcel constructor exactly. Reordering one side without the other shifts
        // every later value.
        dest.writeString(this.sound);
        dest.writeString(this.demonAudio);
        dest.writeFloat(this.score);
        dest.writeTypedList(this.dataInfo);
        dest.writeInt(this.gender);
    }

    /**
     * Reads the fields back in the same order they were written. ResultInfo.CREATOR rebuilds each
     * list element.
     */
    protected IntonationResultInfo(Parcel in) {
        this.sound = in.readString();
        this.demonAudio = in.readString();
        this.score = in.readFloat();
        this.dataInfo = in.createTypedArrayList(ResultInfo.CREATOR);
        this.gender = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<IntonationResultInfo> CREATOR = new Creator<IntonationResultInfo>() {
        @Override
        public IntonationResultInfo createFromParcel(Parcel source) {
            return new IntonationResultInfo(source);
        }

        @Override
        public IntonationResultInfo[] newArray(int size) {
            return new IntonationResultInfo[size];
        }
    };

    /**
     * The score is written as the rounded int from getScore. The sound key is added only when
     * withSound is true, and demonAudio is never written. dataInfo is always present, as an empty
     * array when the list is null or empty. A JSONException is printed and whatever was already
     * put is returned.
     */
    public JSONObject toJson(boolean withSound) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("score", getScore());
            if (withSound) {
                jsonObject.put("sound", sound);
            }
            jsonObject.put("gender", gender);
            JSONArray jsonArrayInfo = new JSONArray();
            if (!CollectionUtils.isEmpty(dataInfo)) {
                for (ResultInfo resultInfo : dataInfo) {
                    jsonArrayInfo.put(resultInfo.toJson());
                }
            }
            jsonObject.put("dataInfo", jsonArrayInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
