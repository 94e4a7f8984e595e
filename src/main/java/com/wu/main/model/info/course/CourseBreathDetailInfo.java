/*
 * Breath-training course details that add to the base step and video lists. The additions are
 * coach hint, encouragement and warning audio, a hold duration in seconds, and two threshold
 * values. The JSON constructor lets the base class parse steps and videos first, then fills the
 * audio lists and numeric settings. Parceling writes the base lists first through super, then
 * these fields in declaration order, and the private Parcel constructor reads them back in the
 * same order.
 */
package com.wu.main.model.info.course;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 气息训练的课程详细信息类
 */
public class CourseBreathDetailInfo extends BaseCourseDetailInfo implements Parcelable {

    /**
     * 教练点拨所用的音源
     */
    private ArrayList<String> awardAudio;
    /**
     * 教练鼓励时使用的音源
     */
    private ArrayList<String> encourageAudio;
    /**
     * 教练示警时使用的音源
     */
    private String warningAudio;
    /**
     * 保持一个气息区的标准时长 单位:s
     */
    private int testTime;
    /**
     * 试音区声音灵敏度的阀值
     */
    private int testPower;
    /**
     * 测试稳定性的阀值
     */
    private int testStability;

    /**
     * When keys are absent, the numeric settings default to 0 and warningAudio to an empty string.
     */
    public CourseBreathDetailInfo(JSONObject courseBreathInfo) {
        super(courseBreathInfo);
        setSwardAudio(courseBreathInfo.optJSONArray("awardAudio"));
        setEncourageAudio(courseBreathInfo.optJSONArray("encourageAudio"));
        warningAudio = courseBreathInfo.optString("warningAudio");
        testTime = courseBreathInfo.optInt("testTime");
        testPower = courseBreathInfo.optInt("testPower");
        testStability = courseBreathInfo.optInt("testStability");
    }

    /**
     * Builds a fresh list with one string per array element. optString turns non-string elements
     * into their string form.
     */
    private void setSwardAudio(JSONArray jsonArray) {
        awardAudio = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            awardAudio.add(jsonArray.optString(i));
        }
    }

    private void setEncourageAudio(JSONArray jsonArray) {
        encourageAudio = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            encourageAudio.add(jsonArray.optString(i));
        }
    }


    /**
     * Overrides the getter only to return the inherited list unchanged.
     */
    @Override
    public ArrayList<StepModel> getStep() {
        return step;
    }

    public ArrayList<String> getAwardAudio() {
        return awardAudio;
    }

    public ArrayList<String> getEncourageAudio() {
        return encourageAudio;
    }

    public String getWarningAudio() {
        return warningAudio;
    }

    public int getTestTime() {
        return testTime;
    }

    public int getTestPower() {
        return testPower;
    }

    public int getTestStability() {
        return testStability;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base lists must come first because the Parcel constructor calls super(in) before
        // reading anything else.
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.awardAudio);
        dest.writeStringList(this.encourageAudio);
        dest.writeString(this.warningAudio);
        dest.writeInt(this.testTime);
        dest.writeInt(this.testPower);
        dest.writeInt(this.testStability);
    }

    /**
     * The constructor is private, so only CREATOR rebuilds instances from a Parcel.
     */
    private CourseBreathDetailInfo(Parcel in) {
        super(in);
        this.awardAudio = in.createStringArrayList();
        this.encourageAudio = in.createStringArrayList();
        this.warningAudio = in.readString();
        this.testTime = in.readInt();
        this.testPower = in.readInt();
        this.testStability = in.readInt();
    }

    /**
     * A separate CREATOR makes unparceling yield this subclass rather than BaseCourseDetailInfo.
     */
    public static final Creator<CourseBreathDetailInfo> CREATOR = new Creator<CourseBreathDetailInfo>() {
        @Override
        public CourseBreathDetailInfo createFromParcel(Parcel source) {
            return new CourseBreathDetailInfo(source);
        }

        @Override
        public CourseBreathDetailInfo[] newArray(int size) {
            return new CourseBreathDetailInfo[size];
        }
    };
}
