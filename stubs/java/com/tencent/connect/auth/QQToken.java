// Stand-in for the QQ SDK: signs in as a user who grants access (openid and token made per request); shares are reported as sent.
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
    private String appId;
    private String openId = "";
    private String accessToken = "";
    private int authSource;
    private long expireTime;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException ignored) {
        }
        expireTime = System.currentTimeMillis() + seconds * 1000;
    }

    public int getAuthSource() {
        return authSource;
    }

    public void setAuthSource(int authSource) {
        this.authSource = authSource;
    }

    /** The absolute expiry, in ms. */
    public long getExpireTimeInSecond() {
        return expireTime;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && expireTime > System.currentTimeMillis();
    }
}
