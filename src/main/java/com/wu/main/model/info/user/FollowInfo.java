/*
 * Wraps one follow record from JSON: two timestamps, a numeric follow type and the related user.
 * The constructor reads the type first and copies it into the SimpleUserInfo it builds, so the
 * user carries the same relation. getFollowType turns the stored number into a RelationEnum.
 */
package com.wu.main.model.info.user;

import com.wu.main.model.info.circle.RelationEnum;
import com.wu.main.model.info.user.history.SimpleUserInfo;

import org.json.JSONObject;

public class FollowInfo {

    private long           createTime;
    private int            followType;
    private long           lastFeedTime;
    private SimpleUserInfo user;

    public FollowInfo(JSONObject jsonObject) {
        // optLong and optInt give 0 for absent keys, so a record without times reads as 0.
        createTime = jsonObject.optLong("createTime");
        followType = jsonObject.optInt("followType");
        lastFeedTime = jsonObject.optLong("lastFeedTime");
        // optJSONObject returns null when "user" is missing or is not an object, and that null is
        // handed to SimpleUserInfo as is.
        user = new SimpleUserInfo(jsonObject.optJSONObject("user"));
        // This depends on followType already being read above; if the order were swapped, the user
        // would get 0.
        user.setFollowType(followType);
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public RelationEnum getFollowType() {
        // Maps 0 through 4 to Stranger, Following, Follower, Friend and BLACK; any other number,
        // such as 7 or -1, matches no case and stays Stranger.
        RelationEnum relationship = RelationEnum.Stranger;
        switch (followType) {
            case 0:
                relationship = RelationEnum.Stranger;
                break;

            case 1:
                relationship = RelationEnum.Following;
                break;

            case 2:
                relationship = RelationEnum.Follower;
                break;

            case 3:
                relationship = RelationEnum.Friend;
                break;
            case 4:
                relationship = RelationEnum.BLACK;
                break;
        }

        return relationship;
    }

    /**
     * Only the stored number changes; the user object keeps the type it was given at construction.
     */
    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public long getLastFeedTime() {
        return lastFeedTime;
    }

    public void setLastFeedTime(long lastFeedTime) {
        this.lastFeedTime = lastFeedTime;
    }

    public SimpleUserInfo getUser() {
        return user;
    }

    public void setUser(SimpleUserInfo user) {
        this.user = user;
    }
}
