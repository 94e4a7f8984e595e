/*
 * Basic user profile, filled from JSON, from a Parcel or through setters, and written back out by
 * toJSON. The JSON constructor does not read followType, so it keeps 0 (Stranger) unless
 * setFollowType or a Parcel sets it. getFollowType maps the stored int onto RelationEnum. toJSON
 * omits identityInfo, so a profile rebuilt from that JSON has an empty identityInfo.
 */
package com.wu.main.model.info.user.history;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.wu.main.app.config.AppConfig;
import com.wu.main.model.info.circle.RelationEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 简单用户信息 <br/>
 */
public class SimpleUserInfo implements Parcelable {
    protected int followType;
    protected String avatarId;
    protected String city;
    protected String nickname;
    protected String userId;
    /**
     * The IDENTITY_* constants below hold these same codes.
     */
    protected int identity; //身份（identity）  0普通用户；1官方；2老师
    protected String identityInfo;

    public final static int IDENTITY_NORMAL = 0;
    public final static int IDENTITY_OFFICIAL = 1;
    public final static int IDENTITY_TEACHER = 2;

    public SimpleUserInfo() {

    }

    /**
     * A null object leaves every field at its default. For a missing key, optString gives an empty
     * string and optInt gives 0.
     */
    public SimpleUserInfo(JSONObject jsonInfo) {
        if (null != jsonInfo) {
            avatarId = jsonInfo.optString("avatarId");
            city = jsonInfo.optString("city");
            identity = jsonInfo.optInt("identity");
            nickname = jsonInfo.optString("nickname");
            userId = jsonInfo.optString("userId");

            identityInfo = jsonInfo.optString("identityInfo");
        }
    }

    /**
     * Codes 0 to 5 map in order to Stranger, Following, Follower, Friend, BLACK and BLACK_ME. For
     * example, 3 gives Friend. Any other value, such as 9, falls through to Stranger.
     */
    public RelationEnum getFollowType() {
        // 关注方式
        RelationEnum type = RelationEnum.Stranger;
        switch (followType) {
            case 0:
                type = RelationEnum.Stranger;
                break;
            case 1:
                type = RelationEnum.Following;
                break;
            case 2:
                type = RelationEnum.Follower;
                break;
            case 3:
                type = RelationEnum.Friend;
                break;
            case 4:
                type = RelationEnum.BLACK;
                break;
            case 5:
                type = RelationEnum.BLACK_ME;
                break;
        }

        return type;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public String getAvatarUrl() {
        // A null or empty avatarId gives an empty string instead of a built image URL.
        return TextUtils.isEmpty(avatarId) ? "" : AppConfig.getImageUrl(avatarId);
    }

    /**
     * The setters that return this can be chained, as in setUserId(id).setNickname(name).
     */
    public SimpleUserInfo setAvatarId(String avatarId) {
        this.avatarId = avatarId;
        return this;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNickname() {
        // Null becomes an empty string, so callers never get null from here.
        return TextUtils.isEmpty(nickname) ? "" : nickname;
    }

    public SimpleUserInfo setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserIntId() {
        // An empty or null userId gives 0, and "123" gives 123. A non-numeric id such as "abc"
        // makes Integer.valueOf throw NumberFormatException.
        return TextUtils.isEmpty(userId) ? 0 : Integer.valueOf(userId);
    }

    public SimpleUserInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public int getIdentity() {
        return identity;
    }

    public boolean isTeacher() {
        boolean ret = false;

        // Only identity 2 counts as a teacher. Official accounts (1) do not.
        if (identity == SimpleUserInfo.IDENTITY_TEACHER) {
            ret = true;
        }

        return ret;
    }

    public String getIdentityInfo() {
        return identityInfo;
    }

    /**
     * 将这个实体类转换成json格式
     */
    public JSONObject toJSON() {
        // JSONObject.put with a null value drops that key, so any null string field is missing
        // from the result. A JSONException is printed and whatever was added so far is still
        // returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("followType", followType);
            jsonObject.put("avatarId", avatarId);
            jsonObject.put("city", city);
            jsonObject.put("nickname", nickname);
            jsonObject.put("userId", userId);
            jsonObject.put("identity", identity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static final Creator<SimpleUserInfo> CREATOR = new Creator<SimpleUserInfo>() {
        @Override
        public SimpleUserInfo createFromParcel(Parcel in) {
            return new SimpleUserInfo(in);
        }

        @Override
        public SimpleUserInfo[] newArray(int size) {
            return new SimpleUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.followType);
        dest.writeString(this.avatarId);
        dest.writeString(this.city);
        dest.writeString(this.nickname);
        dest.writeString(this.userId);
        dest.writeInt(this.identity);
        dest.writeString(this.identityInfo);
    }

    /**
     * Reads in the exact order writeToParcel wrote, restoring followType as well, which the JSON
     * constructor never sets.
     */
    protected SimpleUserInfo(Parcel in) {
        this.followType = in.readInt();
        this.avatarId = in.readString();
        this.city = in.readString();
        this.nickname = in.readString();
        this.userId = in.readString();
        this.identity = in.readInt();
        this.identityInfo = in.readString();
    }
}
