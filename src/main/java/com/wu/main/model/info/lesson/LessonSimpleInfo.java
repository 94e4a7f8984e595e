/*
 * Read-only summary of a lesson, parsed from JSON with org.json opt getters, with no setters.
 * LessonDetailInfo builds one for each related-lesson entry and writes five of its values back in
 * toJson.
 */
package com.wu.main.model.info.lesson;

import org.json.JSONObject;

/**
 * 简单课程数据
 */
public class LessonSimpleInfo {

    private int lessonId;
    private String name;
    private String picture;
    private int level; //1：难。2：中。3：易。4：最易
    private long lessonStatus;  //unit:0,lesson:1,所属的单元和顺序

    /**
     * A null object leaves id 0, null strings, level 0 and status 0. LessonDetailInfo gets exactly
     * this state for any related-lesson entry that is not a JSON object.
     */
    public LessonSimpleInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            lessonId = jsonObject.optInt("lessonId");
            name = jsonObject.optString("name");
            picture = jsonObject.optString("picture");
            level = jsonObject.optInt("level");
            // Read as a long, matching the long field in LessonDetailInfo.
            lessonStatus = jsonObject.optLong("lessonStatus");
        }
    }

    public int getLessonId() {
        return lessonId;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public int getLevel() {
        return level;
    }

    public long getLessonStatus() {
        return lessonStatus;
    }

}
