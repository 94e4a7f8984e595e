/*
 * Records one breathing practice attempt: its stage, duration, stability and power scores, the
 * recorded audio and result file, and the user and course it belongs to. Three routes fill it. The
 * scoring constructor makes a new local attempt that can be stored in the CourseBreath table and
 * is completed through setters. The JSON constructor builds one from a JSON object. The Parcel
 * pair passes it between Android components. toJson and the JSON constructor share the keys
 * stepIndex, testName, testPower, testStability, testTime, sound and dataFile, and the JSON side
 * also reads picture into thumbnailName.
 */
package com.wu.main.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.base.BaseUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = CourseBreathPractiseResult.TAB_NAME)
public class CourseBreathPractiseResult implements Parcelable {
    public static final String TAB_NAME = "CourseBreath";

    /**
     * Holds the step index, which toJson sends as stepIndex and the JSON constructor reads back
     * from it.
     */
    @DatabaseField(columnName = "level")
    int level;
    @DatabaseField(columnName = "serverId")
    String serverId;
    /**
     * Duration stored as a float. getTimeInt and toJson turn it into an int in two different ways.
     */
    @DatabaseField(columnName = "time")
    float time;
    @DatabaseField(columnName = "stability")
    int stability;
    @DatabaseField(columnName = "power")
    int power;
    @DatabaseField(columnName = "thumbnailPath")
    String thumbnailPath;
    @DatabaseField(columnName = "audioPath")
    String audioPath;
    @DatabaseField(columnName = "result")
    String result;
    @DatabaseField(columnName = "userId")
    int userId;
    @DatabaseField(columnName = "courseId")
    int courseId;
    @DatabaseField(columnName = "practiseTime")
    long practiseTime;
    @DatabaseField(columnName = "stepType")
    private int stepType;
    @DatabaseField(columnName = "stepName")
    private String stepName;

    /**
     * Not a column, so it is lost when a row is reloaded from the table. Only the Parcel pair and
     * the JSON constructor carry it.
     */
    private String thumbnailName;

    /**
     * ORMLite uses this no-argument constructor when it reads rows.
     */
    public CourseBreathPractiseResult() {
    }

    /**
     * stage is stored as level. A stepType of 1 is stored as 0, so only
     * the JSON constructor yields 1. userId is taken from BaseUserInfo when the object is built.
     * serverId, the paths and result stay null until their setters run.
     */
    public CourseBreathPractiseResult(int courseId, long practiseTime, int stage, float time, int stability, int power,int stepType,String stepName) {
        this.level = stage;
        this.time = time;
        this.stability = stability;
        this.power = power;
        this.userId = BaseUserInfo.getUserId();
        this.courseId = courseId;
        this.practiseTime = practiseTime;
        this.stepType = stepType == 1 ? 0 : stepType;
        this.stepName = stepName;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public float getTime() {
        return time;
    }
    public int getTimeInt() {
        // Rounds half up for non-negative times. For example, 2.5 becomes 3, and 2.4 becomes 2.9,
        // which truncates to 2.
        return (int) (time+0.5);
    }

    public int getStability() {
        return stability;
    }

    public int getPower() {
        return power;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }
    public String getThumbnailName() {
        return thumbnailName;
    }

    public int getLevel() {
        return level;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getStepType() {
        return stepType;
    }

    public void setStepType(int stepType) {
        this.stepType = stepType;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these fourteen values in this same order, and any change
        // here must be mirrored there. thumbnailName travels here even though it is not a column.
        dest.writeInt(this.level);
        dest.writeString(this.serverId);
        dest.writeFloat(this.time);
        dest.writeInt(this.stability);
        dest.writeInt(this.power);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.audioPath);
        dest.writeString(this.result);
        dest.writeString(this.thumbnailName);
        dest.writeInt(this.courseId);
        dest.writeInt(this.userId);
        dest.writeLong(this.practiseTime);
        dest.writeInt(this.stepType);
        dest.writeString(this.stepName);
    }

    /**
     * userId is restored from the parcel here, not taken from BaseUserInfo as the scoring
     * constructor does.
     */
    protected CourseBreathPractiseResult(Parcel in) {
        this.level = in.readInt();
        this.serverId = in.readString();
        this.time = in.readFloat();
        this.stability = in.readInt();
        this.power = in.readInt();
        this.thumbnailPath = in.readString();
        this.audioPath = in.readString();
        this.result = in.readString();
        this.thumbnailName = in.readString();
        this.courseId = in.readInt();
        this.userId = in.readInt();
        this.practiseTime = in.readLong();
        this.stepType = in.readInt();
        this.stepName = in.readString();
    }

    public static final Creator<CourseBreathPractiseResult> CREATOR = new Creator<CourseBreathPractiseResult>() {
        @Override
        public CourseBreathPractiseResult createFromParcel(Parcel source) {
            return new CourseBreathPractiseResult(source);
        }

        @Override
        public CourseBreathPractiseResult[] newArray(int size) {
            return new CourseBreathPractiseResult[size];
        }
    };

    /**
     * courseId, userId, serverId, practiseTime, stepType and both thumbnail fields are not
     * written, so this object cannot be rebuilt fully from its own JSON.
     */
    public JSONObject toJson() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("stepIndex", level);
            jobj.put("testName", stepName);
            jobj.put("testPower", power);
            jobj.put("testStability", stability);
            // Truncates instead of rounding as getTimeInt does. A time of 2.9 is sent as 2, while
            // getTimeInt gives 3.
            jobj.put("testTime", (int)time);
            jobj.put("sound", audioPath);
            jobj.put("dataFile", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jobj;
    }

    public CourseBreathPractiseResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsonObject != null) {
                result = JsonUtils.getString(jsonObject, "dataFile");
                level = JsonUtils.getInt(jsonObject, "stepIndex");
                // Fixed to 1, a value the scoring constructor never stores, so a stepType of 1
                // marks a result built from JSON.
                stepType =1;
                stepName = JsonUtils.getString(jsonObject, "testName");
                thumbnailName = JsonUtils.getString(jsonObject, "picture");
                audioPath = JsonUtils.getString(jsonObject, "sound");
                power = JsonUtils.getInt(jsonObject, "testPower");
                stability = JsonUtils.getInt(jsonObject, "testStability");
                // courseId, userId, serverId, practiseTime and thumbnailPath are not read here and
                // keep their defaults of 0 or null.
                time = JsonUtils.getInt(jsonObject, "testTime");
            }
        }
    }

}
