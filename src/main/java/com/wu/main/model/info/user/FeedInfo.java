/*
 * Parses one feed item from JSON into comment and praise counts, string ids and text, and a list
 * of picture strings, with setters that return this for chaining. The picture list is created
 * before any field is read, so it is never null after construction, even when the array is absent.
 */
package com.wu.main.model.info.user;

import com.dravoza.haochang.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedInfo {
    private int                comment;
    private String             createTime;
    private String             feedId;
    private String             message;
    private int                praise;
    private String             sound;
    private ArrayList<String>  pictureList;       // 预览图片

    public FeedInfo(JSONObject feedInfo) {
        pictureList = new ArrayList<>();
        this.comment = JsonUtils.getInt(feedInfo, "comment");
        this.createTime = JsonUtils.getString(feedInfo, "createTime");
        this.feedId = JsonUtils.getString(feedInfo, "feedId");
        this.message = JsonUtils.getString(feedInfo, "message");
        this.praise = JsonUtils.getInt(feedInfo, "praise");
        JSONArray jsonArray = JsonUtils.getJSONArray(feedInfo, "pictureList");
        // A missing array counts as size 0, so the loop is skipped and the list stays empty
        // instead of throwing.
        final int  size = jsonArray == null ? 0 : jsonArray.length();
        for (int i = 0; i < size; i++) {
            // An element that getString cannot return is logged and skipped, so the list can be
            // shorter than the JSON array, with the later items shifted down.
            try {
                pictureList.add(jsonArray.getString(i));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getComment() {
        return comment;
    }

    public FeedInfo setComment(int comment) {
        this.comment = comment;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public FeedInfo setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    public String getFeedId() {
        return feedId;
    }

    public FeedInfo setFeedId(String feedId) {
        this.feedId = feedId;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public FeedInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public int getPraise() {
        return praise;
    }

    public FeedInfo setPraise(int praise) {
        this.praise = praise;
        return this;
    }

    public String getSound() {
        return sound;
    }

    public FeedInfo setSound(String sound) {
        this.sound = sound;
        return this;
    }

    public ArrayList<String> getPictureList() {
        return pictureList;
    }

    /**
     * Replaces the list wholesale; passing null makes getPictureList return null from then on.
     */
    public FeedInfo setPictureList(ArrayList<String> pictureList) {
        this.pictureList = pictureList;
        return this;
    }
}
