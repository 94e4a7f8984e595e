/*
 * Basic course data: an id, a name and an alive flag in which 1 marks the course that started
 * remarks. It travels between Android components as a Parcelable and can be written out as JSON
 * with keys coursesId, name and alive. The setters for id and name return this for chaining, while
 * setAlive returns nothing.
 */
package com.wu.main.model.info.ask;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程基础数据类
 */
public class SimpleCourseInfo implements Parcelable{

    /**
     * 课程ID
     */
    protected int coursesId;
    /**
     * 课程名称
     */
    protected String name;
    /**
     * 是否是 开始点评的课程 1:是 0:不是
     */
    protected int alive;

    public SimpleCourseInfo() {
    }

    public SimpleCourseInfo(int coursesId, String name, int alive) {
        this.coursesId = coursesId;
        this.name = name;
        this.alive = alive;
    }

    public int getCoursesId() {
        return coursesId;
    }

    public SimpleCourseInfo setCoursesId(int coursesId) {
        this.coursesId = coursesId;
        return this;
    }

    public String getName() {
        return name;
    }

    public SimpleCourseInfo setName(String name) {
        this.name = name;
        return this;
    }

    public int getAlive() {
        return alive;
    }

    /**
     * Only the value 1 counts as alive; 0 and any other value give false.
     */
    public boolean isAlive(){
        return alive == 1;
    }

    public void setAlive(int alive) {
        this.alive = alive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.coursesId);
        dest.writeString(this.name);
        dest.writeInt(this.alive);
    }

    protected SimpleCourseInfo(Parcel in) {
        this.coursesId = in.readInt();
        this.name = in.readString();
        this.alive = in.readInt();
    }

    /**
     * Static CREATOR that Android uses to rebuild instances from a Parcel and to allocate typed
     * arrays.
     */
    public static final Creator<SimpleCourseInfo> CREATOR = new Creator<SimpleCourseInfo>() {
        @Override
        public SimpleCourseInfo createFromParcel(Parcel source) {
            return new SimpleCourseInfo(source);
        }

        @Override
        public SimpleCourseInfo[] newArray(int size) {
            return new SimpleCourseInfo[size];
        }
    };


    /**
     * If a JSONException occurs, the trace is printed and the object built so far is returned.
     */
    public JSONObject toJson(){
        JSONObject jo = new JSONObject();
        try {
            jo.put("coursesId", coursesId);
            jo.put("name", name);
            jo.put("alive", alive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
