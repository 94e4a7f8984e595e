/*
 * Describes one step of a course's training flow: its name, its type (teaching, test or rest) and
 * the prompt actions it holds. It is built from server JSON, with each action parsed into a
 * StepActionModel, and passed as a Parcelable that writes the actions as a typed list.
 */
package com.wu.main.model.info.course;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述课程训练流程中一个环节的数据类
 */
public class StepModel implements Parcelable {

    /**
     * 环节名称
     */
    private String name;
    /**
     * 环节类型(0教学、1测试关卡、2休息关卡)
     */
    private int stepType;
    /**
     * 环节中的提示操作
     */
    private ArrayList<StepActionModel> action;

    /**
     * A missing "action" array leaves an empty list.
     */
    public StepModel(JSONObject jo) {
        name = jo.optString("name");
        stepType = jo.optInt("stepType");
        // The list is created before parsing, so getAction is never null for a step built from
        // JSON, even one without an action array.
        action = new ArrayList<>();
        JSONArray jsonArray = jo.optJSONArray("action");
        if (jsonArray != null) {
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // optJSONObject gives null for an entry that is not an object, and that null is
                // passed to StepActionModel as it is.
                action.add(new StepActionModel(jsonArray.optJSONObject(i)));
            }
        }
    }

    public String getName() {
        return name;
    }

    public int getStepType() {
        return stepType;
    }

    public ArrayList<StepActionModel> getAction() {
        return action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.stepType);
        // writeTypedList writes each StepActionModel through its own writeToParcel, and
        // createTypedArrayList in the Parcel constructor reads them back through
        // StepActionModel.CREATOR.
        dest.writeTypedList(this.action);
    }

    protected StepModel(Parcel in) {
        this.name = in.readString();
        this.stepType = in.readInt();
        this.action = in.createTypedArrayList(StepActionModel.CREATOR);
    }

    public static final Creator<StepModel> CREATOR = new Creator<StepModel>() {
        @Override
        public StepModel createFromParcel(Parcel source) {
            return new StepModel(source);
        }

        @Override
        public StepModel[] newArray(int size) {
            return new StepModel[size];
        }
    };
}
