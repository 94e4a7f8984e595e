/*
 * Builds an account summary from a JSON object, parsing each linked third-party account into the
 * inner ThirdAccount by its own constructor. All parsing happens in the constructors. The email
 * and phone getters turn null or empty values into "", so callers can show them directly. The
 * setters return this so calls can be chained.
 */
package com.wu.main.model.info.user;

import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {
    private String email;
    private int emailVerified;
    private String telphone;
    private ArrayList<ThirdAccount> oauth;

    /**
     * ThirdAccount is a non-static inner class, so every instance is tied to an enclosing
     * AccountInfo and is created inside that object's constructor.
     */
    public class ThirdAccount {
        private String nickname;
        private String oauthprovider;

        public ThirdAccount(JSONObject thirdAccountInfo) {
            this.nickname = JsonUtils.getString(thirdAccountInfo, "nickname");
            this.oauthprovider = JsonUtils.getString(thirdAccountInfo, "oauthprovider");
        }

        public String getNickname() {
            return nickname;
        }

        public ThirdAccount setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public String getOauthprovider() {
            return oauthprovider;
        }

        public ThirdAccount setOauthprovider(String oauthprovider) {
            this.oauthprovider = oauthprovider;
            return this;
        }
    }

    public AccountInfo(JSONObject accountInfo) {
        this.email = JsonUtils.getString(accountInfo, "email");
        this.emailVerified = JsonUtils.getInt(accountInfo, "emailVerified");
        this.telphone = JsonUtils.getString(accountInfo, "telphone");
        JSONArray oauthInfo = JsonUtils.getJSONArray(accountInfo, "oauth");
        // The list is created even when "oauth" is absent, so getOauth returns an empty list
        // rather than null unless setOauth replaces it.
        oauth = new ArrayList<>();
        if (oauthInfo != null) {
            int length = oauthInfo.length();
            for (int i = 0; i < length; i++) {
                // An element that is not an object is logged and skipped while the loop goes on;
                // for example, an array of three whose second element is a number yields a
                // two-entry list.
                try {
                    JSONObject jsonObject = oauthInfo.getJSONObject(i);
                    ThirdAccount account = new ThirdAccount(jsonObject);
                    oauth.add(account);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getEmail() {
        // Null and "" both come back as "", so callers never get null here.
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        return email;
    }

    public AccountInfo setEmail(String email) {
        this.email = email;
        return this;
    }

    public ArrayList<ThirdAccount> getOauth() {
        return oauth;
    }

    public AccountInfo setOauth(ArrayList<ThirdAccount> oauth) {
        this.oauth = oauth;
        return this;
    }

    public String getTelphone() {
        if (TextUtils.isEmpty(telphone)) {
            return "";
        }
        return telphone;
    }

    public AccountInfo setTelphone(String telphone) {
        this.telphone = telphone;
        return this;
    }

    public int getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(int emailVerified) {
        this.emailVerified = emailVerified;
    }
}
