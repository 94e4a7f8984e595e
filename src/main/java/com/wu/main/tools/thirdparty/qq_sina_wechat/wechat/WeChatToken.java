/*
 * Holds the fields of a WeChat token response read from a JSON object and turns the relative
 * expires_in seconds into an absolute expiry time in epoch milliseconds. isSessionValid compares
 * that stored time against the current clock. All accessors and constructors are package-private,
 * so only code in this package builds or reads a token.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.wechat;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * <p>
 * Title: WeChatToken
 * </p>
 * <p>
 * Description: 微信token
 * </p>
 */
public class WeChatToken {
    private String openid;

    private String access_token;

    private String expires_in;

    private Long expires_time;

    private String scope;

    private String refresh_token;

    String getOpenid() {
        return openid;
    }

    void setOpenid(String openid) {
        this.openid = openid;
    }

    String getAccess_token() {
        return access_token;
    }

    void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    String getExpires_in() {
        return expires_in;
    }

    void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    Long getExpires_time() {
        return expires_time;
    }

    void setExpires_time(Long expires_time) {
        this.expires_time = expires_time;
    }

    String getScope() {
        return scope;
    }

    void setScope(String scope) {
        this.scope = scope;
    }

    String getRefresh_token() {
        return refresh_token;
    }

    void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    WeChatToken() {

    }

    /**
     * A null or empty object leaves every field null, including expires_time, which isSessionValid
     * then cannot unbox.
     */
    WeChatToken(JSONObject values) {
        if (null != values && values.length() > 0) {
            String access_token = JsonUtils.getString(values, "access_token");
            String expires_in = JsonUtils.getString(values, "expires_in");
            String refresh_token = JsonUtils.getString(values, "refresh_token");
            String openid = JsonUtils.getString(values, "openid");
            String scope = JsonUtils.getString(values, "scope");

            setAccess_token(access_token);
            setExpires_in(expires_in);

            Long expires_time;
            try {
                // Converts the lifetime from seconds to milliseconds and adds it to now. For
                // example, expires_in "7200" gives now + 7,200,000 ms.
                expires_time = Long.parseLong(expires_in) * 1000 + System.currentTimeMillis();
            } catch (NumberFormatException e) {
                // A missing or non-numeric expires_in throws here, and storing 0 makes the token
                // count as already expired.
                expires_time = 0L;
            }

            setExpires_time(expires_time);
            setRefresh_token(refresh_token);
            setOpenid(openid);
            setScope(scope);
        }
    }

    /**
     * expires_time must have been set, either by the JSON constructor with a non-empty object or
     * by setExpires_time, because unboxing a null Long throws.
     */
    boolean isSessionValid() {
        return (expires_time > System.currentTimeMillis());
    }
}
