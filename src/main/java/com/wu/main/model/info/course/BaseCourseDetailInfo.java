/*
 * Base course detail holding the training step list and the remark video list. Both lists are
 * parsed from JSON arrays and parceled as typed lists. Subclasses call the JSON and Parcel
 * constructors through super first, so these two lists lead the parcel.
 */
package com.wu.main.model.info.course;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基础的课程详情
 */
public class BaseCourseDetailInfo implements Parcelable{

    /**
     * 课程的训练流程
     */
    protected ArrayList<StepModel> step;
    /**
     * 课程的点评视频
     */
    protected ArrayList<PointVideoModel> pointVideo;


    /**
     * Either list stays null, not empty, when its array is absent.
     */
    public BaseCourseDetailInfo(JSONObject jo){
        if (jo.has("step")){
            setStep(jo.optJSONArray("step"));
        }
        JSONArray videoArray = jo.optJSONArray("pointVideo");
        if (videoArray != null) {
            pointVideo = new ArrayList<>();
            // optJSONObject returns null for a non-object element, and that null is passed to the
            // PointVideoModel constructor.
            for (int i = 0; i < videoArray.length(); i++) {
                pointVideo.add(new PointVideoModel(videoArray.optJSONObject(i)));
            }
        }
    }

    /**
     * Replaces step with a fresh list. A null array leaves the current value untouched.
     */
    public void setStep(JSONArray jsonArray) {
        if (jsonArray != null){
            step = new ArrayList<>();
            int size = jsonArray.length();
            for (int i = 0 ;i < size; i++){
                step.add(new StepModel(jsonArray.optJSONObject(i)));
            }
        }
    }


    public ArrayList<StepModel> getStep() {
        return step;
    }

    public ArrayList<PointVideoModel> getPointVideo() {
        return pointVideo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records a null list, and createTypedArrayList restores it as null. This
        // keeps the difference between null and empty across parceling.
        dest.writeTypedList(this.step);
        dest.writeTypedList(this.pointVideo);
    }

    protected BaseCourseDetailInfo(Parcel in) {
        this.step = in.createTypedArrayList(StepModel.CREATOR);
        this.pointVideo = in.createTypedArrayList(PointVideoModel.CREATOR);
    }

    /**
     * This CREATOR always builds the base class; subclasses declare their own.
     */
    public static final Creator<BaseCourseDetailInfo> CREATOR = new Creator<BaseCourseDetailInfo>() {
        @Override
        public BaseCourseDetailInfo createFromParcel(Parcel in) {
            return new BaseCourseDetailInfo(in);
        }

        @Override
        public BaseCourseDetailInfo[] newArray(int size) {
            return new BaseCourseDetailInfo[size];
        }
    };
}
