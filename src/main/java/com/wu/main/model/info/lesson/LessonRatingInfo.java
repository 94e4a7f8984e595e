/*
 * Holds one lesson review: the reviewer's id, nickname and avatar, a star count, the rating time
 * and the text. It is built either empty, for filling through setters, or from a JSON object read
 * with the org.json opt getters. Missing keys then give 0 or an empty string instead of failing.
 */
package com.wu.main.model.info.lesson;

import org.json.JSONObject;

/**
 * 课程评论
 */
public class LessonRatingInfo {
    /**
     * Declared as Integer, so it is null only for the no-argument constructor or after
     * setUserId(null). The JSON constructor always boxes optInt's result, which is 0 when the key
     * is missing.
     */
    private Integer userId;
    private String nickname;
    private String avatarId;
    private int star;
    private long ratingTime;
    private String content;

    /**
     * Leaves every field at its default, with userId null, for filling through setters.
     */
    public LessonRatingInfo() {
    }

    /**
     * A null object gives the same state as the no-argument constructor.
     */
    public LessonRatingInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            userId = jsonObject.optInt("userId");
            nickname = jsonObject.optString("nickname");
            avatarId = jsonObject.optString("avatarId");
            star = jsonObject.optInt("star");
            // Read as a long, so millisecond timestamps beyond int range come through intact.
            ratingTime = jsonObject.optLong("ratingTime");
            content = jsonObject.optString("content");
        }
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public long getRatingTime() {
        return ratingTime;
    }

    public void setRatingTime(long ratingTime) {
        this.ratingTime = ratingTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
