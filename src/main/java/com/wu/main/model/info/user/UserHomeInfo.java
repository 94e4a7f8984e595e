/*
 * Holds a user home page: counts kept as strings, the UserInfo, a list of feeds and a list of
 * photo entries. Both constructors leave every field null, so callers fill them through the
 * setters.
 */
package com.wu.main.model.info.user;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserHomeInfo {

    private String                    fans;
    private String                    feed;
    private String                    follow;
    private UserInfo                  user;
    /**
     * Fully qualified because this package has its own FeedInfo with a different shape, and the
     * simple name here would resolve to that one.
     */
    private ArrayList<com.wu.main.model.info.circle.FeedInfo> feedList;
    private ArrayList<PhotoListBean>  photoList;

    public UserHomeInfo(JSONObject userHomeInfo) {
    }

    public UserHomeInfo() {
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public ArrayList<com.wu.main.model.info.circle.FeedInfo> getFeedList() {
        return feedList;
    }

    public void setFeedList(ArrayList<com.wu.main.model.info.circle.FeedInfo> feedList) {
        this.feedList = feedList;
    }

    /**
     * Returns null until setPhotoList is called, so callers must check before iterating.
     */
    public ArrayList<PhotoListBean> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<PhotoListBean> photoList) {
        this.photoList = photoList;
    }

    /**
     * Static nested, so it can be built without a UserHomeInfo; it holds only a picture id, and
     * its setter returns this for chaining.
     */
    public static class PhotoListBean {

        private String pictureId;

        public String getPictureId() {
            return pictureId;
        }

        public PhotoListBean setPictureId(String pictureId) {
            this.pictureId = pictureId;
            return this;
        }
    }
}
