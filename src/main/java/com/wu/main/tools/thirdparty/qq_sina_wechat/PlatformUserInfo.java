/*
 * A mutable holder for one user's profile on a third-party platform: platform name, user id,
 * nickname, avatar URL, gender and unionid. WeChat's parseUserInfo fills it from the /sns/userinfo
 * reply, and writeUser and readUser save it to and load it from shared preferences.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat;

/**
 * 第三方平台用户信息
 */
public class PlatformUserInfo {

    private String platformName;
    private String userId;
    private String nickname;
    private String avatarUrl;
    private String gender;
    private String unionid;

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * WeChat puts the openid here, so for that platform the user id is per app rather than per
     * person.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * "m", "f" or "n"
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
