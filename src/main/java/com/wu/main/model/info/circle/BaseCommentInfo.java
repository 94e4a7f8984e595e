/*
 * Holds one comment parsed from server JSON through JsonUtils: its id, text, time, praise count,
 * and whether the current user has praised it. The count and the flag have setters, so callers can
 * change them in place without parsing again.
 */
package com.wu.main.model.info.circle;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 评论内容
 */
public class BaseCommentInfo {

    /**
     * 评论id
     */
    private String commentId;
    /**
     * 评论内容
     */
    private String message;
    /**
     * 评论时间
     */
    private long createTime;
    /**
     * 点赞数
     */
    private int praise;
    /**
     * 是否已点赞 1是
     */
    private int isPraise;

    /**
     * A null object leaves every field at its default.
     */
    public BaseCommentInfo(JSONObject jo) {
        commentId = JsonUtils.getString(jo, "commentId");
        message = JsonUtils.getString(jo, "message");
        createTime = JsonUtils.getLong(jo, "createTime");
        // praise and isPraise are separate: the count can change while the flag switches between 0
        // and 1.
        praise = JsonUtils.getInt(jo, "praise");
        isPraise = JsonUtils.getInt(jo, "isPraise");
    }

    public String getCommentId() {
        return commentId;
    }

    public String getMessage() {
        return message;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    /**
     * Only a stored 1 reads as praised; any other value, 0 included, gives false.
     */
    public boolean IsPraise() {
        return isPraise == 1;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }
}
