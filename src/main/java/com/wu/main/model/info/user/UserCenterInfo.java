/*
 * Reads a user center summary from JSON: follower, feed and follow counts plus a full UserInfo for
 * the user. The setters return this for chaining.
 */
package com.wu.main.model.info.user;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterInfo {
    private int      fans;
    private int      feed;
    private int      follow;
    private UserInfo user;

    public UserCenterInfo(JSONObject userCenterInfo) {
        // The counts are read before the user. If "user" is missing, getJSONObject throws and the
        // error is logged; the counts already read remain and user stays null.
        try {
            this.fans = JsonUtils.getInt(userCenterInfo, "fans");
            this.feed = JsonUtils.getInt(userCenterInfo, "feed");
            this.follow = JsonUtils.getInt(userCenterInfo, "follow");
            this.user = new UserInfo(userCenterInfo.getJSONObject("user"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getFans() {
        return fans;
    }

    public UserCenterInfo setFans(int fans) {
        this.fans = fans;
        return this;
    }

    public int getFeed() {
        return feed;
    }

    public UserCenterInfo setFeed(int feed) {
        this.feed = feed;
        return this;
    }

    public int getFollow() {
        return follow;
    }

    public UserCenterInfo setFollow(int follow) {
        this.follow = follow;
        return this;
    }

    public UserInfo getUser() {
        return user;
    }

    public UserCenterInfo setUser(UserInfo user) {
        this.user = user;
        return this;
    }
}
