/*
 * Turns a Weibo user JSON into a few public fields. The String overload parses the text into a
 * JSONObject and hands it to the JSONObject overload. That overload reads each key with a default,
 * so a missing key gives "" (or "n" for gender) rather than null.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class User {

    /** 字符串型的用户 UID */
    public String idstr;
    /** 用户昵称 */
    public String screen_name;
    /** 性别，m：男、f：女、n：未知 */
    public String gender;
    /** 用户头像地址（大图） */
    public String avatar_large;
    /** 用户头像地址（高清） */
    public String avatar_hd;

    /**
     * Returns null for empty or malformed JSON.
     */
    public static User parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return parse(new JSONObject(jsonString));
        } catch (JSONException e) {
            // Malformed text is printed as a stack trace and swallowed, so callers must check the
            // result for null.
            e.printStackTrace();
            return null;
        }
    }

    public static User parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        User user = new User();
        user.idstr = jsonObject.optString("idstr", "");
        user.screen_name = jsonObject.optString("screen_name", "");
        // A reply without a gender key reads as the unknown value, so gender is never null.
        user.gender = jsonObject.optString("gender", "n");
        user.avatar_large = jsonObject.optString("avatar_large", "");
        user.avatar_hd = jsonObject.optString("avatar_hd", "");
        return user;
    }
}
