/*
 * Holds the details of one lesson. An instance is built in one of three ways: from a few display
 * fields, from the server's JSON, or from a Parcel. The JSON constructor fills every field. It
 * parses nested strings for the example-audio attributes and the two ability lists, and builds
 * related lessons through LessonSimpleInfo. Both toJson and the Parcel path carry only a subset of
 * the fields, so a copy rebuilt from either loses the rest. addTipUser and setIsJoin change state
 * in memory only.
 */
package com.wu.main.model.info.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.model.info.ask.BodyPartsEnum;
import com.wu.main.model.info.ask.DiagnoseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情数据
 */
public class LessonDetailInfo implements Parcelable {
    private int lessonId;
    private String name;
    private String picture;
    private int level;
    private String content;
    private int study;
    /**
     * Stored as an int; getIsJoin treats only 1 as joined.
     */
    private int isJoin;//是否己收藏
    private int rewardCount;

    private int star;//几星级的RatingBar
    private int cost;//需要多少金币解锁

    private List<String> tag;//标签
    private List<String> rewardUsers;

    private List<LessonSimpleInfo> correlationLesson;

    private long lessonStatus;                      //课程状态
    private String exampleVideo;
    private String exampleAudio;                    //audio URL
    /**
     * Filled by parsing a string value as a JSON object; it stays null when the value is missing
     * or does not parse.
     */
    private JSONObject exampleAudioAttrs;           //其他扩展字段:audio的童声男声，正常歌词不带弹幕等
    private String description;
    private List<PhonationAbilityType> ability1;    //发声能力：音域、声调、音准。。。
    private List<DiagnoseInfo> ability2;          //发声诊断
    private int price;                              //价格
    /**
     * Kept as the raw string without being parsed.
     */
    private String lessonSet;                      //unit:1,type:1,frequencyCount:10

    /**
     * All other fields keep their defaults. The list passed in is stored by reference, not copied.
     */
    public LessonDetailInfo(int lessonId, String name, String picture, int level, ArrayList<String> tag) {
        this.lessonId = lessonId;
        this.name = name;
        this.picture = picture;
        this.level = level;
        this.tag = tag;
    }

    /**
     * Overloads the private JSONArray version; the argument's type decides which one runs.
     */
    public LessonDetailInfo setRewardUsers(List<String> rewardUsers) {
        this.rewardUsers = rewardUsers;
        return this;
    }

    /**
     * Scalars are always written. org.json's put drops the key when the value is null, so a null
     * name or picture leaves no key. The reward users, tags and related lessons are written only
     * when non-empty, and each related lesson is reduced to five fields. lessonStatus, the example
     * fields, description, both ability lists, price, cost, star and lessonSet are not written, so
     * reading this output back yields their defaults.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lessonId", lessonId);
            jsonObject.put("name", name);
            jsonObject.put("picture", picture);
            jsonObject.put("level", level);
            jsonObject.put("isJoin", isJoin);
            jsonObject.put("study", study);
            jsonObject.put("content", content);
            jsonObject.put("rewardCount", rewardCount);
            if (!CollectionUtils.isEmpty(rewardUsers)) {
                JSONArray jsonArrayRewardUsers = new JSONArray();
                int size = rewardUsers.size();
                for (int i = 0; i < size; i++) {
                    jsonArrayRewardUsers.put(rewardUsers.get(i));
                }
                jsonObject.put("rewardUsers", jsonArrayRewardUsers);
            }
            if (!CollectionUtils.isEmpty(tag)) {
                JSONArray jsonArrayTag = new JSONArray();
                int size = tag.size();
                for (int i = 0; i < size; i++) {
                    jsonArrayTag.put(tag.get(i));
                }
                jsonObject.put("tag", jsonArrayTag);
            }
            if (!CollectionUtils.isEmpty(correlationLesson)) {
                JSONArray jsonArrayCorrelation = new JSONArray();
                int size = correlationLesson.size();
                for (int i = 0; i < size; i++) {
                    LessonSimpleInfo simpleInfo = correlationLesson.get(i);
                    JSONObject jsonObjectCorrelation = new JSONObject();
                    jsonObjectCorrelation.put("lessonId", simpleInfo.getLessonId());
                    jsonObjectCorrelation.put("name", simpleInfo.getName());
                    jsonObjectCorrelation.put("picture", simpleInfo.getPicture());
                    jsonObjectCorrelation.put("level", simpleInfo.getLevel());
                    jsonObjectCorrelation.put("lessonStatus", simpleInfo.getLessonStatus());
                    jsonArrayCorrelation.put(jsonObjectCorrelation);
                }
                jsonObject.put("correlationLesson", jsonArrayCorrelation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A null object leaves every field at its default.
     */
    public LessonDetailInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            lessonId = jsonObject.optInt("lessonId");
            name = jsonObject.optString("name");
            picture = jsonObject.optString("picture");
            level = jsonObject.optInt("level");
            content = jsonObject.optString("content");
            study = jsonObject.optInt("study");
            isJoin = jsonObject.optInt("isJoin");
            rewardCount = jsonObject.optInt("rewardCount");
            lessonSet = jsonObject.optString("lessonSet");
            // Each of these helpers leaves its list null when the key is absent or not an array;
            // an empty array gives an empty list.
            setTag(jsonObject.optJSONArray("tag"));
            setRewardUsers(jsonObject.optJSONArray("rewardUsers"));
            setCorrelationLesson(jsonObject.optJSONArray("correlationLesson"));

            lessonStatus = jsonObject.optLong("lessonStatus");
            exampleVideo = jsonObject.optString("exampleVideo");
            exampleAudio = jsonObject.optString("exampleAudio");
            try {
                // The value is expected as JSON text inside a string. A missing key gives an empty
                // string, which throws here; the trace is printed and the field stays null.
                exampleAudioAttrs = new JSONObject(jsonObject.optString("exampleAudioAttrs"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            description = jsonObject.optString("description");

            //能力1
            String ability1Str = jsonObject.optString("ability1");
            // ability1 is a string holding a JSON array of codes. Each code goes through getType,
            // so "[2,5]" becomes [Gamut, Sound]. A non-numeric element reads as 0 and also maps to
            // Sound. A missing, unparsable or empty array leaves ability1 null rather than an
            // empty list.
            JSONArray ability1Array = null;
            try {
                ability1Array = new JSONArray(ability1Str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ability1Array != null && ability1Array.length() > 0) {
                ability1 = new ArrayList<>();
                PhonationAbilityType typeModel;
                int len = ability1Array.length();
                for (int i = 0; i < len; i++) {
                    typeModel = PhonationAbilityType.getType(ability1Array.optInt(i));
                    ability1.add(typeModel);
                }
            }

            // ability2 is also a JSON array kept inside a string. Elements that are not objects
            // are skipped. Each object's "type" is mapped through BodyPartsEnum.getType and its
            // "content" becomes the text, with an empty string when that key is missing.
            String ability2Str = jsonObject.optString("ability2");
            JSONArray ability2Array = null;
            try {
                ability2Array = new JSONArray(ability2Str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ability2Array != null && ability2Array.length() > 0) {
                ability2 = new ArrayList<>();
                DiagnoseInfo infoModel;
                int len = ability2Array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject abilityJson = ability2Array.optJSONObject(i);
                    if (abilityJson != null) {
                        infoModel = new DiagnoseInfo();
                        BodyPartsEnum part = BodyPartsEnum.getType(abilityJson.optInt("type"));
                        String text = abilityJson.optString("content");
                        infoModel.setDiagnoseId(part);
                        infoModel.setText(text);
                        ability2.add(infoModel);
                    }
                }
            }

            // Missing keys leave price, cost and star at 0.
            price = jsonObject.optInt("price");
            cost = jsonObject.optInt("cost");
            star = jsonObject.optInt("star");
        }
    }

    public int getLessonId() {
        return lessonId;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public int getLevel() {
        return level;
    }

    public String getContent() {
        return content;
    }

    /**
     * Parses content again on every call. Any exception, including one caused by null or empty
     * content, is swallowed and null is returned.
     */
    public JSONArray getContentToJSONArray() {
        JSONArray jsonArrayContent = null;
        try {
            jsonArrayContent = new JSONArray(content);
        } catch (Exception e) {
        }
        return jsonArrayContent;
    }

    public int getStudy() {
        return study;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public List<String> getTag() {
        return tag;
    }

    /**
     * A null array leaves the current tag list untouched instead of clearing it. A non-null array
     * replaces the list with a new one of the same length.
     */
    public LessonDetailInfo setTag(JSONArray jsonArrayTag) {
        if (jsonArrayTag != null) {
            tag = new ArrayList<>(jsonArrayTag.length());
            int len = jsonArrayTag.length();
            for (int i = 0; i < len; i++) {
                tag.add(jsonArrayTag.optString(i));
            }
        }
        return this;
    }

    public String getLessonSet() {
        return lessonSet;
    }

    /**
     * True only when isJoin is exactly 1.
     */
    public boolean getIsJoin() {
        return isJoin == 1;
    }

    /**
     * Maps the boolean back to the 1/0 form that toJson and the Parcel carry.
     */
    public void setIsJoin(boolean isCollect) {
        this.isJoin = isCollect ? 1 : 0;
    }

    public List<String> getRewardUsers() {
        return rewardUsers;
    }

    /**
     * Same rules as setTag: null keeps the old list, and non-null replaces it.
     */
    private LessonDetailInfo setRewardUsers(JSONArray jsonArrayRewardUsers) {
        if (jsonArrayRewardUsers != null) {
            rewardUsers = new ArrayList<>(jsonArrayRewardUsers.length());
            int len = jsonArrayRewardUsers.length();
            for (int i = 0; i < len; i++) {
                rewardUsers.add(jsonArrayRewardUsers.optString(i));
            }
        }
        return this;
    }

    public List<LessonSimpleInfo> getCorrelationLesson() {
        return correlationLesson;
    }

    /**
     * A non-object element reaches LessonSimpleInfo as null, which gives an entry with id 0, null
     * strings and level 0 rather than being skipped.
     */
    private LessonDetailInfo setCorrelationLesson(JSONArray jsonArrayCorrelationLesson) {
        if (jsonArrayCorrelationLesson != null) {
            correlationLesson = new ArrayList<>(jsonArrayCorrelationLesson.length());
            int len = jsonArrayCorrelationLesson.length();
            for (int i = 0; i < len; i++) {
                correlationLesson.add(new LessonSimpleInfo(jsonArrayCorrelationLesson.optJSONObject(i)));
            }
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only ten fields are written; correlationLesson and every field after rewardCount are left
     * out. The order must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lessonId);
        dest.writeString(this.name);
        dest.writeString(this.picture);
        dest.writeInt(this.level);
        dest.writeString(this.content);
        dest.writeInt(this.study);
        dest.writeInt(this.isJoin);
        dest.writeInt(this.rewardCount);
        dest.writeStringList(this.tag);
        dest.writeStringList(this.rewardUsers);
    }

    /**
     * Reads back the same ten fields in write order; every other field is left at its default.
     */
    protected LessonDetailInfo(Parcel in) {
        this.lessonId = in.readInt();
        this.name = in.readString();
        this.picture = in.readString();
        this.level = in.readInt();
        this.content = in.readString();
        this.study = in.readInt();
        this.isJoin = in.readInt();
        this.rewardCount = in.readInt();
        this.tag = in.createStringArrayList();
        this.rewardUsers = in.createStringArrayList();
    }

    /**
     * Bumps the count and appends to the list together, creating the list on first use. For
     * example, a count of 3 with a null list becomes 4 with a one-entry list.
     */
    public void addTipUser(String userHeader) {
        rewardCount++;
        if (rewardUsers == null) {
            rewardUsers = new ArrayList<>();
        }
        rewardUsers.add(userHeader);
    }

    /**
     * Maps the numeric ability codes used in ability1. getType returns Gamut for 2 and Intonation
     * for 3; every other value, including 0 and 1, becomes Sound.
     */
    public enum PhonationAbilityType {
        Sound(1), Gamut(2), Intonation(3);

        PhonationAbilityType(int type) {
            this.type = type;
        }

        /**
         * The initializer runs before the constructor body, so each constant ends up with the code
         * given in its declaration.
         */
        private int type = 1;

        public static PhonationAbilityType getType(int type) {
            PhonationAbilityType typeModel;
            switch (type) {
                case 2:
                    typeModel = Gamut;
                    break;
                case 3:
                    typeModel = Intonation;
                    break;
                default:
                    typeModel = Sound;
                    break;
            }
            return typeModel;
        }
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel through the
     * protected constructor.
     */
    public static final Creator<LessonDetailInfo> CREATOR = new Creator<LessonDetailInfo>() {
        @Override
        public LessonDetailInfo createFromParcel(Parcel source) {
            return new LessonDetailInfo(source);
        }

        @Override
        public LessonDetailInfo[] newArray(int size) {
            return new LessonDetailInfo[size];
        }
    };

    public long getLessonStatus() {
        return lessonStatus;
    }

    public String getExampleVideo() {
        return exampleVideo;
    }

    public String getExampleAudio() {
        return exampleAudio;
    }

    public String getDescription() {
        return description;
    }

    public List<PhonationAbilityType> getAbility1() {
        return ability1;
    }

    public List<DiagnoseInfo> getAbility2() {
        return ability2;
    }

    public int getPrice() {
        return price;
    }

    public int getCost() {
        return cost;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    /**
     * Changes the value only in memory; toJson and the Parcel do not carry it.
     */
    public void setLessonStatus(long lessonStatus) {
        this.lessonStatus = lessonStatus;
    }

    public JSONObject getExampleAudioAttrs() {
        return exampleAudioAttrs;
    }

}
