/*
 * Keeps the logged-in user's profile, id and token in static fields, mirrored in the store from
 * HelperUtils.getHelperUserInstance() under the keys "token", "userInfo" and "userId". Login data
 * flows from saveLoginInfo through saveBasicUserInfo into setUserId, which writes memory and store
 * together. getUserInfo and getUserId reload from the store while their cached field is null or
 * -1. clearUserInfo resets only those fields and tempToken, so stored values are read back on the
 * next get.
 */
package com.wu.main.app.base;

import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.model.info.user.UserInfo;
import com.wu.main.tools.haochang.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录信息
 */
public class BaseUserInfo {
    private static final String TAG = BaseUserInfo.class.getName();

    public static UserInfo mUserInfo;

    /**
     * -1 marks "not yet loaded"; getUserId takes it as the cue to read the store.
     */
    private static int loginUserId = -1;

    /**
     * Held only in memory; getToken never reads it and reads the stored "token" instead.
     */
    private static String tempToken = "";


    public static String getTempToken() {
        return tempToken;
    }

    /**
     * 保存登录信息
     */
    public static void saveLoginInfo(JSONObject loginInfo) {
        try {
            // User
            JSONObject userInfoObj = loginInfo.getJSONObject("user");
            // A missing or non-object "user" key throws JSONException here, so nothing is saved
            // and the error is only logged.
            saveBasicUserInfo(userInfoObj);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("保存 LoginInfo失败，Token:" + e.getMessage());
        }
    }


    public static void setTempToken(String tempToken) {
        BaseUserInfo.tempToken = tempToken;
    }

    /**
     * 更新Token
     */
    public static boolean updateToken(String token, boolean isSaveToLocal) {
        boolean _returnVal = false;
        // The in-memory token is always replaced, but the store is written only when isSaveToLocal
        // is true, so a false result can also mean no write was asked for.
        setTempToken(token);
        if (isSaveToLocal) {
            _returnVal = HelperUtils.getHelperUserInstance().setValue("token", token);
        }
        return _returnVal;
    }

    /**
     * 获取本地认证
     */
    public static String getToken() {
        String _returnVal = null;
        String mToken = HelperUtils.getHelperUserInstance().getSValue("token", null);
        // An empty stored string becomes null, so callers only need a null check.
        if (!TextUtils.isEmpty(mToken)) {
            _returnVal = mToken;
        }
        return _returnVal;
    }

    /**
     * <p>
     * 描述：判断用户是否被认证
     * </p>
     *
     * @return true 已认证
     */
    public static boolean isTokenExist() {
        return !TextUtils.isEmpty(getToken());
    }


    /**
     * 保存对象基本信息
     */
    private static void saveBasicUserInfo(JSONObject user) {
        mUserInfo = new UserInfo(user);
        HelperUtils.getHelperUserInstance().setValue("userInfo", user.toString());
        setUserId(mUserInfo.getUserIntId());
    }


    /**
     * 保存对象基本信息
     */
    public static void saveUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        HelperUtils.getHelperUserInstance().setValue("userInfo", userInfo.toJSON().toString());
        setUserId(mUserInfo.getUserIntId());
    }


    /**
     * 清空用户数据
     */
    public static void clearUserInfo() {
        mUserInfo = null;
        loginUserId = -1;
        tempToken = "";
    }

    public static UserInfo getUserInfo() {
        if (mUserInfo == null) {
            String userInfoStr = HelperUtils.getHelperUserInstance().getSValue("userInfo", "");
            if (!TextUtils.isEmpty(userInfoStr)) {
                mUserInfo = new UserInfo(JsonUtils.getJSONObject(userInfoStr));
            } else {
                // With nothing stored, an empty UserInfo is cached and returned until
                // clearUserInfo sets the field back to null.
                mUserInfo = new UserInfo();
            }
        }
        return mUserInfo;
    }


    /**
     * 设置用户ID
     */
    public static boolean setUserId(int userId) {
        boolean _returnVal = false;
        try {
            // Negative ids are rejected with memory and store left unchanged, e.g. setUserId(-1)
            // returns false.
            if (userId >= 0) {
                loginUserId = userId;
                HelperUtils.getHelperUserInstance().setValue("userId", userId);
                _returnVal = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, "保存 uid 异常 " + e.toString());
        }
        return _returnVal;
    }

    /**
     * 获取用户ID
     */
    public static int getUserId() {
        int _userId = 0;
        try {
            if (loginUserId == -1) {
                // Defaults to 0 when no id was saved; that 0 is then cached, so the store is not
                // read again until clearUserInfo restores -1.
                loginUserId = HelperUtils.getHelperUserInstance().getIValue("userId", 0);
            }
            _userId = loginUserId;
        } catch (Exception e) {
            Logger.e(TAG, "获取 uid 异常  " + e.toString());
        }
        return _userId;
    }
}
