/*
 * Holds one sound sample (a time in seconds, a frequency value and a decibel level) and moves it
 * between JSON, Parcel and the chart views. The JSON constructor and toJSONObject use the key
 * "strength" for value, and toJSONObject also writes a constant "efficiency" of 0. Parcel writing
 * and reading keep the same field order: time, value, db.
 */
package com.wu.main.widget.view.frequency;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 声音数据模型
 */
public class FrequencyModel implements Parcelable {

    private float time; // 时间s
    private float value; // 频率值
    private float db; // 分贝

    /**
     * Rebuilds instances through the private Parcel constructor, whose read order must match
     * writeToParcel.
     */
    public static Creator<FrequencyModel> CREATOR = new Creator<FrequencyModel>() {
        @Override
        public FrequencyModel createFromParcel(Parcel source) {
            return new FrequencyModel(source);
        }

        @Override
        public FrequencyModel[] newArray(int size) {
            return new FrequencyModel[size];
        }
    };


    public FrequencyModel() {}

    /**
     * optDouble returns NaN for a missing key, so absent fields become Float.NaN rather than 0.
     */
    public FrequencyModel(JSONObject jsonObject) {
        this.time = (float)jsonObject.optDouble("time");
        this.value = (float)jsonObject.optDouble("strength");
        this.db = (float)jsonObject.optDouble("db");
    }

    public FrequencyModel(float time, float value, float db) {
        this.time = time;
        this.value = value;
        this.db = db;
    }

    public float getTime() {
        return time;
    }

    /**
     * Takes a long, so only whole seconds can be set here; the value is widened to float.
     */
    public FrequencyModel setTime(long time) {
        this.time = time;
        return this;
    }

    public float getValue() {
        return value;
    }

    public FrequencyModel setValue(float value) {
        this.value = value;
        return this;
    }

    public float getDb() {
        return db;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeFloat(time);
            dest.writeFloat(value);
            dest.writeFloat(db);
        }
    }

    /**
     * A null parcel leaves all three fields at 0.
     */
    private FrequencyModel(Parcel parcel) {
        if (parcel != null) {
            time = parcel.readFloat();
            value = parcel.readFloat();
            db = parcel.readFloat();
        }
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("efficiency", 0);
            jsonObject.put("strength", value);
            jsonObject.put("time", time);
            jsonObject.put("db", db);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
