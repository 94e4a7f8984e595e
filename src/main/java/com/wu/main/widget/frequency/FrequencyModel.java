/*
 * Holds one sound sample point, a time, a strength value and a decibel level, and converts it to
 * and from JSON and a Parcel for the drawing views. The JSON constructor reads "strength" into
 * value, and toJSONObject writes it back under the same key, adding a constant efficiency of 0.
 */
package com.wu.main.widget.frequency;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FrequencyModel implements Parcelable {

    private float time;
    private float value;
    // 分贝值
    private float db;

    public FrequencyModel() {

    }

    /**
     * optDouble yields NaN for a missing or non-numeric key, so absent fields become NaN floats.
     */
    public FrequencyModel(JSONObject object) {
        time = (float) object.optDouble("time");
        value = (float) object.optDouble("strength");
        db = (float) object.optDouble("db");
    }

    public FrequencyModel(float time, float value, float db) {
        this.time = time;
        this.value = value;
        this.db = db;
    }

    public float getTime() {
        return time;
    }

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

    /**
     * The write order time, value, db must match the Parcel constructor's reads; a null dest
     * writes nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeFloat(this.time);
            dest.writeFloat(this.value);
            dest.writeFloat(this.db);
        }
    }


    public static Creator<FrequencyModel> CREATOR = new Creator<FrequencyModel>() {

        @Override
        public FrequencyModel[] newArray(int size) {
            return new FrequencyModel[size];
        }

        @Override
        public FrequencyModel createFromParcel(Parcel parcel) {
            return new FrequencyModel(parcel);
        }
    };

    /**
     * Reads in the same order writeToParcel writes; with a null parcel every field stays 0.
     */
    private FrequencyModel(Parcel parcel) {
        if (parcel != null) {
            this.time = parcel.readFloat();
            this.value = parcel.readFloat();
            this.db = parcel.readFloat();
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
