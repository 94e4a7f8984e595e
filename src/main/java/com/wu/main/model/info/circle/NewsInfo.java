/*
 * Notification message model holding a comment, a creation time, a related feed, a numeric
 * notification type and a user, all read from one JSON object. Beyond construction it offers only
 * plain getters and setters.
 */
package com.wu.main.model.info.circle;

import com.wu.main.model.info.user.history.SimpleUserInfo;

import org.json.JSONObject;

/**
 * 消息通知信息模型
 */
public class NewsInfo {

    /**
     * 评论信息
     */
    private BaseCommentInfo comment;
    /**
     * 信息的创建时间
     */
    private long createTime;
    /**
     * 相关feed
     */
    private TrendInfo feed;
    /**
     * 通知类型
     */
    private int newType;
    /**
     * 用户信息
     */
    private SimpleUserInfo user;

    /**
     * The nested comment, feed and user are always constructed and receive null when their keys
     * are absent. createTime and newType default to 0 when missing. newType is kept as the raw
     * number.
     */
    public NewsInfo(JSONObject jo) {
        comment = new BaseCommentInfo(jo.optJSONObject("comment"));
        createTime = jo.optLong("createTime");
        feed = new TrendInfo(jo.optJSONObject("feed"));
        newType = jo.optInt("newType");
        user = new SimpleUserInfo(jo.optJSONObject("user"));
    }

    public BaseCommentInfo getComment() {
        return comment;
    }

    public void setComment(BaseCommentInfo comment) {
        this.comment = comment;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public TrendInfo getFeed() {
        return feed;
    }

    public void setFeed(TrendInfo feed) {
        this.feed = feed;
    }

    public int getNewType() {
        return newType;
    }

    public void setNewType(int newType) {
        this.newType = newType;
    }

    public SimpleUserInfo getUser() {
        return user;
    }

    public void setUser(SimpleUserInfo user) {
        this.user = user;
    }
}
