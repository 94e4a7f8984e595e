/*
 * Adds the pass mark of the pitch test level to the shared course detail. The JSON and Parcel
 * constructors both let the superclass go first and then handle standard, so the subclass field
 * always comes after the superclass's data.
 */
package com.wu.main.model.info.course;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 音准训练的课程详细信息类
 */
public class CourseIntonationDetailInfo extends BaseCourseDetailInfo implements Parcelable {

    /**
     * 测试关卡的及格分数
     */
    private int standard;

    /**
     * super reads "step" and "pointVideo" first. A missing "standard" becomes 0.
     */
    public CourseIntonationDetailInfo(JSONObject courseIntonationInfo) {
        super(courseIntonationInfo);
        standard = courseIntonationInfo.optInt("standard");
    }

    public int getStandard() {
        return standard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its data first, and the Parcel constructor reads in the same
        // order, so standard must stay last on both sides.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.standard);
    }

    /**
     * Private, so instances built from a Parcel come only through CREATOR.
     */
    private CourseIntonationDetailInfo(Parcel in) {
        super(in);
        this.standard = in.readInt();
    }

    /**
     * Declared here so that unparcelling gives this subclass and not the base type.
     */
    public static final Creator<CourseIntonationDetailInfo> CREATOR = new Creator<CourseIntonationDetailInfo>() {
        @Override
        public CourseIntonationDetailInfo createFromParcel(Parcel source) {
            return new CourseIntonationDetailInfo(source);
        }

        @Override
        public CourseIntonationDetailInfo[] newArray(int size) {
            return new CourseIntonationDetailInfo[size];
        }
    };
}
