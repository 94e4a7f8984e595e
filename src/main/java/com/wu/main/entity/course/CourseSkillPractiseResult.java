/*
 * Records one recording made during a skill-course step, saved to the CourseSkill table and
 * passable between components as a Parcelable. The constructor stamps the user id and converts the
 * caller's step type into the stored singing/chatting code; file paths, server id and the JSON
 * analysis result are attached later through setters. thumbnailName is held in memory and carried
 * in the Parcel but has no table column.
 */
package com.wu.main.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.wu.main.app.base.BaseUserInfo;

/**
 * 唱功关录音实体类
 */
@DatabaseTable(tableName = CourseSkillPractiseResult.TAB_NAME)
public class CourseSkillPractiseResult implements Parcelable {

    public static final String TAB_NAME = "CourseSkill";

    @DatabaseField(columnName = "level")
    int level;//关卡等级
    @DatabaseField(columnName = "serverId")
    String serverId; //服务器Id
    @DatabaseField(columnName = "time")
    float time; //录音时间
    @DatabaseField(columnName = "thumbnailPath")
    String thumbnailPath; //截图路径
    @DatabaseField(columnName = "audioPath")
    String audioPath; //录音路径
    @DatabaseField(columnName = "result")
    String result; //分析json结果
    @DatabaseField(columnName = "stepName")
    private String stepName;
    @DatabaseField(columnName = "courseId")
    int courseId; //课程id
    @DatabaseField(columnName = "userId")
    int userId; //用户id
    @DatabaseField(columnName = "practiseTime")
    long practiseTime;
    @DatabaseField(columnName = "stepType")
    private int stepType; //关卡类型: 唱歌(0),聊歌(1)

    /**
     * No DatabaseField: it survives parcelling but is lost after a round trip through the table.
     */
    private String thumbnailName;

    /**
     * ORMLite builds instances through this no-argument constructor when reading rows.
     */
    public CourseSkillPractiseResult(){}

    /**
     * time arrives as an int and is widened to float; userId always comes from
     * BaseUserInfo.getUserId() at construction, not from the caller.
     */
    public CourseSkillPractiseResult(int courseId,long practiseTime,int level,String stepName,int time,int stepType){
        this.level = level;
        this.stepName = stepName;
        this.time = time;
        this.userId = BaseUserInfo.getUserId();
        this.courseId = courseId;
        this.practiseTime = practiseTime;
        // The parameter is remapped before it is stored: 1 becomes 0 and 3 becomes 1, so stepType
        // 3 is saved as 1. Any other value, such as 2, is stored unchanged.
        if(stepType == 1)
            stepType = 0; //唱歌
        else if(stepType == 3)
            stepType = 1; //聊歌
        this.stepType = stepType;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public float getTime(){
        return this.time;
    }

    public String getThumbnailPath(){
        return this.thumbnailPath;
    }

    public void setThumbnailName(String name){
        this.thumbnailName = name;
    }

    public String getThumbnailName(){
        return this.thumbnailName;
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
        return this.result;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getStepName(){
        return  this.stepName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStepType() {
        return stepType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeString(this.serverId);
        dest.writeFloat(this.time);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.audioPath);
        dest.writeString(this.result);
        dest.writeString(this.thumbnailName);
        dest.writeString(this.stepName);
        dest.writeInt(this.courseId);
        dest.writeInt(this.userId);
        dest.writeLong(this.practiseTime);
        dest.writeInt(this.stepType);
    }

    protected CourseSkillPractiseResult(Parcel in) {
        this.level = in.readInt();
        this.serverId = in.readString();
        this.time = in.readFloat();
        this.thumbnailPath = in.readString();
        this.audioPath = in.readString();
        this.result = in.readString();
        this.thumbnailName = in.readString();
        this.stepName = in.readString();
        this.courseId = in.readInt();
        this.userId = in.readInt();
        this.practiseTime = in.readLong();
        this.stepType = in.readInt();
    }

    /**
     * Entry point Android uses to rebuild these records and arrays of them from a Parcel.
     */
    public static final Creator<CourseSkillPractiseResult> CREATOR = new Creator<CourseSkillPractiseResult>() {
        @Override
        public CourseSkillPractiseResult createFromParcel(Parcel source) {
            return new CourseSkillPractiseResult(source);
        }

        @Override
        public CourseSkillPractiseResult[] newArray(int size) {
            return new CourseSkillPractiseResult[size];
        }
    };
}
