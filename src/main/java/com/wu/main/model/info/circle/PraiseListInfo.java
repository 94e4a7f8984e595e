/*
 * One entry of a like list: the user who liked, the time of the like and the relation to that
 * user. During construction the raw followType code is also copied into the SimpleUserInfo.
 * getFollowType maps that code to a RelationEnum.
 */
package com.wu.main.model.info.circle;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.model.info.user.history.SimpleUserInfo;

import org.json.JSONObject;

/**
 * 点赞列表的数据类
 */
public class PraiseListInfo {

    /**
     * 与被点赞的用户关系
     */
    private int followType;

    /**
     * 点赞的时间
     */
    private long createTime;
    /**
     * 点赞的用户信息
     */
    private SimpleUserInfo user;

    /**
     * The relation code is copied into the user once here. A later setFollowType call on this
     * object changes only the local field, not the user's copy.
     */
    public PraiseListInfo(JSONObject jo) {
        followType = JsonUtils.getInt(jo, "followType");
        createTime = JsonUtils.getLong(jo, "createTime");
        user = new SimpleUserInfo(JsonUtils.getJSONObject(jo, "user"));
        user.setFollowType(followType);
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    /**
     * Codes 0 to 4 map to Stranger, Following, Follower, Friend and BLACK. Any other code,
     * including 5, falls back to Stranger. For example, 2 gives Follower.
     */
    public RelationEnum getFollowType() {
        RelationEnum relationEnum = RelationEnum.Stranger;

        switch (followType){
            case 0:
                relationEnum = RelationEnum.Stranger;
                break;
            case 1:
                relationEnum = RelationEnum.Following;
                break;
            case 2:
                relationEnum = RelationEnum.Follower;
                break;
            case 3:
                relationEnum = RelationEnum.Friend;
                break;
            case 4:
                relationEnum = RelationEnum.BLACK;
                break;
        }
        return relationEnum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public SimpleUserInfo getUser() {
        return user;
    }
}
