/*
 * Comment model combining the comment body, its author and, optionally, the previous comment. The
 * JSON constructor builds the chain recursively: each nested "preComment" object becomes another
 * DetailCommentInfo. The result is a linked list that ends where "preComment" is absent.
 */
package com.wu.main.model.info.circle;

import com.wu.main.model.info.user.history.SimpleUserInfo;

import org.json.JSONObject;

/**
 * 评论数据模型
 */
public class DetailCommentInfo {

    /**
     * 评论组成
     */
    private BaseCommentInfo comment;
    /**
     * 用户数据
     */
    private SimpleUserInfo user;
    /**
     * 上一条评论
     */
    private DetailCommentInfo preComment;

    public DetailCommentInfo() {
    }

    /**
     * comment and user are always constructed, receiving null when their keys are missing.
     * preComment stays null unless a nested object is present.
     */
    public DetailCommentInfo(JSONObject jo){
        comment = new BaseCommentInfo(jo.optJSONObject("comment"));
        user = new SimpleUserInfo(jo.optJSONObject("user"));
        if (jo.optJSONObject("preComment") != null)
            preComment = new DetailCommentInfo(jo.optJSONObject("preComment"));
    }

    public BaseCommentInfo getComment() {
        return comment;
    }

    public void setComment(BaseCommentInfo comment) {
        this.comment = comment;
    }

    public DetailCommentInfo getPreComment() {
        return preComment;
    }

    public void setPreComment(DetailCommentInfo preComment) {
        this.preComment = preComment;
    }

    public SimpleUserInfo getUser() {
        return user;
    }

    public void setUser(SimpleUserInfo user) {
        this.user = user;
    }
}
