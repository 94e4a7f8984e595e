/*
 * Holds one lesson entry read from JSON with the project's JsonUtils helpers. It keeps the name,
 * picture and id as strings and converts the numeric level through TrainLevel.getType. It also has
 * a selection flag that never comes from JSON and starts false. All fields have setters, so the
 * entry can be edited after parsing.
 */
package com.wu.main.model.info.lesson;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.entity.course.TrainLevel;

import org.json.JSONObject;

/**
 * 课程数据
 */
public class LessonInfo {
    private String name;
    private TrainLevel level;
    private String picture;
    /**
     * Stored as a String here, while LessonDetailInfo and LessonSimpleInfo keep the lesson id as
     * an int.
     */
    private String lessonId;
    /**
     * Not read from JSON; it stays false until setSelected is called.
     */
    private boolean isSelected;

    /**
     * A null object leaves every field at its default, including a null level.
     */
    public LessonInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            name = JsonUtils.getString(jsonObject, "name");
            level = TrainLevel.getType(JsonUtils.getInt(jsonObject, "level"));
            picture = JsonUtils.getString(jsonObject, "picture");
            lessonId = JsonUtils.getString(jsonObject, "lessonId");
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TrainLevel getLevel() {
        return level;
    }

    public void setLevel(TrainLevel level) {
        this.level = level;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
