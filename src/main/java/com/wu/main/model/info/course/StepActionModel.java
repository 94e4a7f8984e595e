/*
 * Action prompt for one course step, typed as listen, record or tip by the TYPE_ constants. It
 * carries audio clips, a video, lyrics and a teaching recording id. It is parsed from JSON, where
 * the audio array is optional. Parceling writes the fields in a fixed order that the Parcel
 * constructor mirrors.
 */
package com.wu.main.model.info.course;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述课程环节提示操作的数据类
 */
public class StepActionModel implements Parcelable {

    /**
     * These are the values expected in actionType. The constructor stores whatever number the JSON
     * carries without checking it against them.
     */
    public static final int TYPE_LISTEN = 0;
    public static final int TYPE_RECORD = 1;
    public static final int TYPE_TIP = 2;

    /**
     * 操作类型(试听、录制、提示)
     */
    private int actionType;
    /**
     * 提示所用音源
     */
    private ArrayList<String> audio;
    /**
     * 提示所用视频
     */
    private String video;
    /**
     * 提示所用歌词
     */
    private String lyrics;
    /**
     * 教学录音的id
     */
    private String mid;

    /**
     * When keys are missing, actionType defaults to 0 (the listen value) and the string fields to
     * empty strings.
     */
    public StepActionModel(JSONObject jsonInfo) {
        actionType = jsonInfo.optInt("actionType");
        video = jsonInfo.optString("video");
        lyrics = jsonInfo.optString("lyrics");
        mid = jsonInfo.optString("mid");
        setAudio(jsonInfo.optJSONArray("audio"));
    }

    /**
     * A null array leaves audio as it was. If getString throws, the trace is printed and audio
     * keeps the elements added before that index.
     */
    public void setAudio(JSONArray jsonArray){
        if (jsonArray != null){
            try {
                audio = new ArrayList<>();
                int size = jsonArray.length();
                for (int i = 0 ; i < size ; i++){
                    audio.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getActionType() {
        return actionType;
    }

    public ArrayList<String> getAudio() {
        return audio;
    }

    public String getVideo() {
        return video;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getMid() {
        return mid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.actionType);
        // writeStringList records a null list as null, so an absent audio list stays null after
        // unparceling.
        dest.writeStringList(this.audio);
        dest.writeString(this.video);
        dest.writeString(this.lyrics);
        dest.writeString(this.mid);
    }

    protected StepActionModel(Parcel in) {
        this.actionType = in.readInt();
        this.audio = in.createStringArrayList();
        this.video = in.readString();
        this.lyrics = in.readString();
        this.mid = in.readString();
    }

    public static final Creator<StepActionModel> CREATOR = new Creator<StepActionModel>() {
        @Override
        public StepActionModel createFromParcel(Parcel source) {
            return new StepActionModel(source);
        }

        @Override
        public StepActionModel[] newArray(int size) {
            return new StepActionModel[size];
        }
    };
}
