/*
 * Course skill detail that adds no fields of its own: JSON parsing, parceling and unparceling are
 * all passed to BaseCourseDetailInfo. Its own CREATOR lets a parceled instance come back as
 * CourseSkillDetailInfo rather than as the base type.
 */
package com.wu.main.model.info.course;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CourseSkillDetailInfo extends BaseCourseDetailInfo {

    public CourseSkillDetailInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected CourseSkillDetailInfo(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CourseSkillDetailInfo> CREATOR = new Parcelable.Creator<CourseSkillDetailInfo>() {
        @Override
        public CourseSkillDetailInfo createFromParcel(Parcel source) {
            return new CourseSkillDetailInfo(source);
        }

        @Override
        public CourseSkillDetailInfo[] newArray(int size) {
            return new CourseSkillDetailInfo[size];
        }
    };
}
