/*
 * Pairs a user id with an annotation name, read from JSON or filled through setters; UserInfo
 * keeps a list of these to swap a nickname for the annotation name.
 */
package com.wu.main.model.info.user;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

public class AnnotationNameInfo {
    /**
     * Boxed so it can stay null, as after the no-arg constructor or a null object.
     */
    Integer userId;
    String  annotationName;

    public AnnotationNameInfo() {
    }

    public AnnotationNameInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            userId = JsonUtils.getInt(jsonObject, "userId");
            annotationName = (JsonUtils.getString(jsonObject, "annotationName"));
        }
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getAnnotationName() {
        return annotationName;
    }

    public void setAnnotationName(String annotationName) {
        this.annotationName = annotationName;
    }
}
