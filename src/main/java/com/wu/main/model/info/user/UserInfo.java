/*
 * Extends SimpleUserInfo with gender, an initialization flag, location, three counts and a list of
 * annotation names. It can be built empty, from JSON or from a Parcel, and written back by toJSON
 * or writeToParcel; each of these lets SimpleUserInfo handle its part first and then deals with
 * this class's fields. addAnnotationName inserts or updates an entry by user id, and
 * getAnnotationName looks an id up to replace a nickname. getDistrict gives the city for display,
 * with a fixed fallback.
 */
package com.wu.main.model.info.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.tools.haochang.location.LocationInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends SimpleUserInfo {

    /**
     * Starts at 2, and the JSON constructor also maps 0 to 2, so a parsed object never holds 0.
     */
    private int                         gender          = 2;
    private int                         isInitialized   = 0;
    private LocationInfo                location;
    private int                         fans;
    private int                         feed;
    private int                         follow;
    /**
     * Starts as an empty list so lookups work before anything is added; if setAnnotationNameList
     * later sets it to null, addAnnotationName creates a new list.
     */
    private List<AnnotationNameInfo>    annotationNameList  = new ArrayList<>();

    public UserInfo() {
        super();
    }

    /**
     * super runs first so SimpleUserInfo reads its own keys. optInt gives 0 for an absent key,
     * which is why gender needs the mapping below.
     */
    public UserInfo(JSONObject userInfoObject) {
        super(userInfoObject);
        gender = userInfoObject.optInt("gender");
        fans = userInfoObject.optInt("fans");
        feed = userInfoObject.optInt("feed");
        follow = userInfoObject.optInt("follow");
        // For example, {"gender":0} and a missing gender key both end as 2, while 1 stays 1.
        if (gender == 0) {
            gender = 2;
        }
        isInitialized = userInfoObject.optInt("isInitialized");
        // The location object is always created, so after JSON parsing getLocation is not null;
        // without a "location" object its fields are simply left unset.
        location = new LocationInfo();
        if (userInfoObject.optJSONObject("location") != null) {
            JSONObject jsonObject = userInfoObject.optJSONObject("location");
            location.setProvince(jsonObject.optString("province"));
            location.setCity(jsonObject.optString("city"));
            // optDouble yields NaN when the key is absent, so missing coordinates are stored as
            // NaN, not 0.
            location.setLatitude(jsonObject.optDouble("latitude"));
            location.setLongitude(jsonObject.optDouble("longitude"));
        }
    }

    public int getGender() {
        return gender;
    }

    public UserInfo setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public LocationInfo getLocation() {
        return location;
    }

    public UserInfo setLocation(LocationInfo location) {
        this.location = location;
        return this;
    }

    public int getFans() {
        return fans;
    }

    public UserInfo setFans(int fans) {
        this.fans = fans;
        return this;
    }

    public int getFeed() {
        return feed;
    }

    public int getFollow() {
        return follow;
    }

    public UserInfo setFollow(int follow) {
        this.follow = follow;
        return this;
    }

    public List<AnnotationNameInfo> getAnnotationNameList() {
        return annotationNameList;
    }

    public void setAnnotationNameList(List<AnnotationNameInfo> annotationNameList) {
        this.annotationNameList = annotationNameList;
    }

    public void addAnnotationName(AnnotationNameInfo info) {
        if (info != null) {
            // Covers a list set to null through setAnnotationNameList.
            if (annotationNameList == null) {
                annotationNameList = new ArrayList<>();
            }

            // Matches on user id: the first entry with the same id gets the new name and the loop
            // stops. If none matches, the info is appended, so this method never adds a second
            // entry for an id it already holds.
            boolean isHas = false;
            if (!CollectionUtils.isEmpty(annotationNameList)) {
                for (AnnotationNameInfo annotationNameInfo : annotationNameList) {
                    if (annotationNameInfo != null && annotationNameInfo.getUserId() != null && annotationNameInfo.getUserId().intValue() == info.getUserId().intValue()) {
                        annotationNameInfo.setAnnotationName(info.getAnnotationName());
                        isHas = true;
                        break;
                    }
                }
            }

            if (!isHas) {
                annotationNameList.add(info);
            }
        }
    }

    public String getAnnotationName(Integer userId, String nickName) {
        // Falls back to the given nickname when the list is empty, userId is null or no entry
        // matches; a match returns its annotation name even if that name is null.
        String result = nickName;
        if (!CollectionUtils.isEmpty(annotationNameList)) {
            for (AnnotationNameInfo info : annotationNameList) {
                if (info != null && info.getUserId() != null && userId != null && info.getUserId().intValue() == userId.intValue()) {
                    result = info.getAnnotationName();
                    break;
                }
            }
        }

        return result;
    }


    public String getDistrict() {
        // Only the city is used; a null or "" city, or no location at all, returns the fixed text
        // "火星".
        if (location != null) {
            String district = location.getCity();
            if (!TextUtils.isEmpty(district)) {
                return district;
            }
        }
        return "火星";
    }

    @Override
    public JSONObject toJSON() {
        // Builds on the parent's JSON and adds this class's keys. Location is written only when it
        // is not null. A failed put is logged, and the object built so far is still returned.
        JSONObject jsonObject = super.toJSON();
        try {
            jsonObject.put("gender", gender);
            jsonObject.put("isInitialized", isInitialized);
            jsonObject.put("fans", fans);
            jsonObject.put("feed", feed);
            jsonObject.put("follow", follow);
            if (location != null) {
                jsonObject.put("location", location.toJSON());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in UserInfo(Parcel): parent fields first, then
        // gender, isInitialized, location, fans, feed, follow. Changing one side without the other
        // misreads every later field.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.gender);
        dest.writeInt(this.isInitialized);
        dest.writeParcelable(this.location, flags);
        dest.writeInt(this.fans);
        dest.writeInt(this.feed);
        dest.writeInt(this.follow);
    }

    protected UserInfo(Parcel in) {
        // Reads in exactly the order writeToParcel wrote. LocationInfo's class loader lets
        // readParcelable find that class's Creator.
        super(in);
        this.gender = in.readInt();
        this.isInitialized = in.readInt();
        this.location = in.readParcelable(LocationInfo.class.getClassLoader());
        this.fans = in.readInt();
        this.feed = in.readInt();
        this.follow = in.readInt();
    }

    /**
     * Android calls this to rebuild UserInfo objects and arrays from a Parcel; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
