/*
 * Holds one course whose listing fields come from a server JSON object or from a CourseTable row,
 * while its type-specific detail is kept as raw JSON text in coursesInfo and parsed on demand.
 * getDetailInfo picks one of three lazily built detail objects by coursesType, and each detail
 * getter caches its parse so later calls reuse it. Progress, history, step, download and join
 * state are never stored in the table, but writeToParcel carries them and the cached details
 * across Android component boundaries. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.wu.main.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.wu.main.model.info.course.BaseCourseDetailInfo;
import com.wu.main.model.info.course.CourseBreathDetailInfo;
import com.wu.main.model.info.course.CourseHistoryResultModel;
import com.wu.main.model.info.course.CourseIntonationDetailInfo;
import com.wu.main.model.info.course.CourseSkillDetailInfo;
import com.wu.main.tools.haochang.log.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "CourseTable")
public class CourseInfo implements Parcelable {
    /**
     * Same string as the DatabaseTable annotation, so code that builds queries from this constant
     * addresses the mapped table.
     */
    public static final String TABLE_NAME = "CourseTable";

    @DatabaseField(columnName = "coursesId")
    private int coursesId;
    @DatabaseField(columnName = "coursesType")
    private int coursesType;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "picture")
    private String picture;
    @DatabaseField(columnName = "index")
    private int index;
    @DatabaseField(columnName = "resourceSize")
    private long   resourceSize;
    @DatabaseField(columnName = "resourceCount")
    private int    resourceCount;
    @DatabaseField(columnName = "difficulty")
    private String difficulty;
    @DatabaseField(columnName = "duration")
    private String duration;
    @DatabaseField(columnName = "target")
    private String target;
    @DatabaseField(columnName = "applicable")
    private String applicable;
    @DatabaseField(columnName = "strength")
    private String strength;
    @DatabaseField(columnName = "status")
    private int    status;
    @DatabaseField(columnName = "prologueVideo")
    private String prologueVideo;
    @DatabaseField(columnName = "prologueAudio")
    private String prologueAudio;
    @DatabaseField(columnName = "prologuePicture")
    private String prologuePicture;
    @DatabaseField(columnName = "coursesInfo")
    private String coursesInfo;
    @DatabaseField(columnName = "count")
    private int count;//最大关卡数

    //数据不用存数据库
    private ArrayList<CourseHistoryResultModel> courseHistory;//课程历史记录
    private boolean                             isDownLoad;
    private boolean                             isJoin;
    private int                                 step = 1;//课程手头所在关卡
    private MyCourseProgress                    progress;

    /**
     * Cache for the parsed breath detail, filled on the first getBreathDetailInfo call for a
     * breath course and also restored from a Parcel.
     */
    private CourseBreathDetailInfo mBreathDetailInfo;
    private CourseIntonationDetailInfo mIntonationDetailInfo;
    private CourseSkillDetailInfo mSkillDetailInfo;

    /**
     * These values select the detail class in getDetailInfo; since coursesType defaults to 0, an
     * unpopulated CourseInfo reads as a breath course.
     */
    public static final int TYPE_BREATH = 0;//气息
    public static final int TYPE_INTONATION = 1;//音准
    public static final int TYPE_SKILL = 2;//唱功

    public CourseInfo() {
    }

    /**
     * Each opt call yields 0 or an empty string when a key is missing or not convertible, so a
     * sparse JSON object still builds without throwing. count, step and the in-memory state are
     * not read here and keep their defaults (count 0, step 1).
     */
    public CourseInfo(JSONObject courseJson) {
        coursesId = courseJson.optInt("coursesId");
        coursesType = courseJson.optInt("coursesType");
        name = courseJson.optString("name");

        picture = courseJson.optString("picture");
        index = courseJson.optInt("index");
        resourceSize = courseJson.optLong("resourceSize");

        resourceCount = courseJson.optInt("resourceCount");
        difficulty = courseJson.optString("difficulty");
        duration = courseJson.optString("duration");

        target = courseJson.optString("target");
        applicable = courseJson.optString("applicable");
        strength = courseJson.optString("strength");

        status = courseJson.optInt("status");
        prologueVideo = courseJson.optString("prologueVideo");
        prologueAudio = courseJson.optString("prologueAudio");

        prologuePicture = courseJson.optString("prologuePicture");
        // Kept as text; nothing is parsed until one of the detail getters is called.
        coursesInfo = courseJson.optString("coursesInfo");

    }


    public int getCoursesId() {
        return coursesId;
    }

    public CourseInfo setCoursesId(int coursesId) {
        this.coursesId = coursesId;
        return this;
    }

    public int getCoursesType() {
        return coursesType;
    }

    /**
     * True only for TYPE_BREATH; intonation and skill courses both return false.
     */
    public boolean isBreathCourse() {
        return coursesType == TYPE_BREATH;
    }

    public CourseInfo setCoursesType(int coursesType) {
        this.coursesType = coursesType;
        return this;
    }

    public String getName() {
        return name;
    }

    public CourseInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getPicture() {
        return picture;
    }

    public CourseInfo setPicture(String picture) {
        this.picture = picture;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public CourseInfo setIndex(int index) {
        this.index = index;
        return this;
    }

    public long getResourceSize() {
        return resourceSize;
    }

    public CourseInfo setResourceSize(long resourceSize) {
        this.resourceSize = resourceSize;
        return this;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public CourseInfo setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
        return this;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public CourseInfo setDifficulty(String difficulty) {
        this.difficulty = difficulty;
        return this;
    }

    public String getDuration() {
        return duration;
    }

    public CourseInfo setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public CourseInfo setTarget(String target) {
        this.target = target;
        return this;
    }

    public String getApplicable() {
        return applicable;
    }

    public CourseInfo setApplicable(String applicable) {
        this.applicable = applicable;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public CourseInfo setStatus(int status) {
        this.status = status;
        return this;
    }

    public String getStrength() {
        return strength;
    }

    public CourseInfo setStrength(String strength) {
        this.strength = strength;
        return this;
    }

    public String getPrologueVideo() {
        return prologueVideo;
    }

    public CourseInfo setPrologueVideo(String prologueVideo) {
        this.prologueVideo = prologueVideo;
        return this;
    }

    public String getPrologueAudio() {
        return prologueAudio;
    }

    public CourseInfo setPrologueAudio(String prologueAudio) {
        this.prologueAudio = prologueAudio;
        return this;
    }

    public String getProloguePicture() {
        return prologuePicture;
    }

    public CourseInfo setProloguePicture(String prologuePicture) {
        this.prologuePicture = prologuePicture;
        return this;
    }

    /**
     * Replacing the text does not clear a detail object already cached, so a getter called earlier
     * keeps returning the old parse.
     */
    public CourseInfo setCoursesInfo(String coursesInfo) {
        this.coursesInfo = coursesInfo;
        return this;
    }


    public boolean isDownLoad() {
        return isDownLoad;
    }

    public CourseInfo setDownLoad(boolean downLoad) {
        isDownLoad = downLoad;
        return this;
    }

    public boolean isJoin() {
        return isJoin;
    }

    public CourseInfo setJoin(boolean join) {
        isJoin = join;
        return this;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public MyCourseProgress getProgress() {
        return progress;
    }

    public CourseInfo setProgress(MyCourseProgress progress) {
        this.progress = progress;
        return this;
    }

    public int getCount() {
        return count;
    }

    public CourseInfo setCount(int count) {
        this.count = count;
        return this;
    }


    /**
     * Dispatches on coursesType to the matching getter; for example coursesType 1 returns
     * getIntonationDetailInfo(). Any other value, such as 3, falls to default and returns null,
     * and a matching type whose JSON failed to parse also yields null.
     */
    public BaseCourseDetailInfo getDetailInfo() {
        BaseCourseDetailInfo detailInfo = null;
        switch (coursesType) {
            case TYPE_BREATH:
                detailInfo = getBreathDetailInfo();
                break;
            case TYPE_INTONATION:
                detailInfo = getIntonationDetailInfo();
                break;
            case TYPE_SKILL:
                detailInfo = getSkillDetailInfo();
                break;
            default:
                break;
        }

        return detailInfo;
    }

    /**
     * Parses coursesInfo only when this is a breath course and nothing is cached yet, so later
     * calls return the same object. For another course type it returns the field as it stands,
     * normally null unless a Parcel restored one. A JSONException is logged and swallowed, leaving
     * the cache null so the next call tries the parse again.
     */
    public CourseBreathDetailInfo getBreathDetailInfo() {
        try {
            if (coursesType == TYPE_BREATH) {
                if (mBreathDetailInfo == null) {
                    mBreathDetailInfo = new CourseBreathDetailInfo(new JSONObject(coursesInfo));
                }
            }
        } catch (JSONException e) {
            Logger.e("CourseInfo ","getBreathDetailInfo exception:"+e.getMessage());
            e.printStackTrace();
        }

        return mBreathDetailInfo;
    }

    /**
     * Same lazy parse as the breath getter, gated on TYPE_INTONATION; a parse failure only prints
     * the stack trace and yields null.
     */
    public CourseIntonationDetailInfo getIntonationDetailInfo() {
        try {
            if (coursesType == TYPE_INTONATION) {
                if (mIntonationDetailInfo == null) {
                    mIntonationDetailInfo = new CourseIntonationDetailInfo(new JSONObject(coursesInfo));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mIntonationDetailInfo;
    }


    /**
     * Same pattern, gated on TYPE_SKILL.
     */
    public CourseSkillDetailInfo getSkillDetailInfo() {
        try {
            if (coursesType == TYPE_SKILL) {
                if (mSkillDetailInfo == null) {
                    mSkillDetailInfo = new CourseSkillDetailInfo(new JSONObject(coursesInfo));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mSkillDetailInfo;
    }

    public ArrayList<CourseHistoryResultModel> getCourseHistory() {
        return courseHistory;
    }

    public void setCourseHistory(ArrayList<CourseHistoryResultModel> courseHistory) {
        this.courseHistory = courseHistory;
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring no special objects such as file descriptors in the flattened form.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.coursesId);
        dest.writeInt(this.coursesType);
        dest.writeString(this.name);
        dest.writeString(this.picture);
        dest.writeInt(this.index);
        dest.writeLong(this.resourceSize);
        dest.writeInt(this.resourceCount);
        dest.writeString(this.difficulty);
        dest.writeString(duration);
        dest.writeString(this.target);
        dest.writeString(this.applicable);
        dest.writeString(this.strength);
        dest.writeInt(this.status);
        dest.writeString(this.prologueVideo);
        dest.writeString(this.prologueAudio);
        dest.writeString(this.prologuePicture);
        dest.writeString(this.coursesInfo);
        dest.writeInt(this.count);
        dest.writeByte(isDownLoad ? (byte) 1 : (byte) 0);
        dest.writeByte(isJoin ? (byte) 1 : (byte) 0);
        dest.writeInt(this.step);
        // writeParcelable records the class name with the data, so a null progress or detail
        // object is carried as null and read back as null.
        dest.writeParcelable(this.progress, flags);
        dest.writeParcelable(this.mBreathDetailInfo, flags);
        // History sits between the breath and intonation details, and the reader mirrors this
        // position.
        dest.writeTypedList(this.courseHistory);
        dest.writeParcelable(this.mIntonationDetailInfo, flags);
        dest.writeParcelable(this.mSkillDetailInfo, flags);
    }

    /**
     * Reads back in writeToParcel's order, resolving each nested Parcelable with its own class
     * loader.
     */
    protected CourseInfo(Parcel in) {
        this.coursesId = in.readInt();
        this.coursesType = in.readInt();
        this.name = in.readString();
        this.picture = in.readString();
        this.index = in.readInt();
        this.resourceSize = in.readLong();
        this.resourceCount = in.readInt();
        this.difficulty = in.readString();
        this.duration = in.readString();
        this.target = in.readString();
        this.applicable = in.readString();
        this.strength = in.readString();
        this.status = in.readInt();
        this.prologueVideo = in.readString();
        this.prologueAudio = in.readString();
        this.prologuePicture = in.readString();
        this.coursesInfo = in.readString();
        this.count = in.readInt();
        // Any nonzero byte maps to true, matching the 1/0 encoding on write.
        this.isDownLoad = in.readByte() != 0;
        this.isJoin = in.readByte() != 0;
        this.step = in.readInt();
        this.progress = in.readParcelable(MyCourseProgress.class.getClassLoader());
        this.mBreathDetailInfo = in.readParcelable(CourseBreathDetailInfo.class.getClassLoader());
        // Rebuilds each history element through that model's CREATOR.
        this.courseHistory = in.createTypedArrayList(CourseHistoryResultModel.CREATOR);
        this.mIntonationDetailInfo = in.readParcelable(CourseIntonationDetailInfo.class.getClassLoader());
        this.mSkillDetailInfo = in.readParcelable(CourseSkillDetailInfo.class.getClassLoader());
    }

    /**
     * Entry point Android's Parcel machinery uses to rebuild single CourseInfo objects and arrays
     * of them.
     */
    public static final Parcelable.Creator<CourseInfo> CREATOR = new Parcelable.Creator<CourseInfo>() {
        @Override
        public CourseInfo createFromParcel(Parcel source) {
            return new CourseInfo(source);
        }

        @Override
        public CourseInfo[] newArray(int size) {
            return new CourseInfo[size];
        }
    };
}
