/*
 * Holds one course's full detail record for one user, stored as a row through ORMLite and passed
 * between Android components as a Parcelable. Objects are built from server JSON, from a
 * list-level TrainInfo, or from a Parcel, and each path fills a different set of fields. The JSON
 * and TrainInfo paths end with setId, which keys the row by userId and trainId. Nested data is
 * kept as JSON text: trainInfo is parsed on demand into a type-specific detail object and cached,
 * correlation_lesson becomes LessonDetailInfo objects, and tag becomes a cached string list.
 */
package com.wu.main.entity.course;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.model.info.course.BaseCourseDetailInfo;
import com.wu.main.model.info.course.CourseBreathDetailInfo;
import com.wu.main.model.info.course.CourseIntonationDetailInfo;
import com.wu.main.model.info.course.CourseSkillDetailInfo;
import com.wu.main.model.info.lesson.LessonDetailInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情信息
 */
@DatabaseTable(tableName = TrainDetailInfo.TABLE_NAME)
public class TrainDetailInfo implements Parcelable
{
    public static final String TABLE_NAME = "TrainDetailInfo";//数据库表名

    @DatabaseField(columnName = "trainId")
    private int trainId;//课程ID
    @DatabaseField(columnName = "trainType")
    private int trainType;//课程类别
    @DatabaseField(columnName = "name")
    private String name;//课程名称
    @DatabaseField(columnName = "resourceSize")
    private int resourceSize;//资源大小
    @DatabaseField(columnName = "resourceCount")
    private int resourceCount;//资源数量
    @DatabaseField(columnName = "difficulty")
    private String difficulty;//难度
    @DatabaseField(columnName = "duration")
    private String duration;//时长
    @DatabaseField(columnName = "target")
    private String target;//目标
    @DatabaseField(columnName = "applicable")
    private String applicable;//适用人群
    @DatabaseField(columnName = "strength")
    private String strength;//运动等级
    @DatabaseField(columnName = "prologueVideo")
    private String prologueVideo;//开场视频
    @DatabaseField(columnName = "prologueAudio")
    private String prologueAudio;//开场音频
    @DatabaseField(columnName = "prologuePicture")
    private String prologuePicture;//开场图片
    @DatabaseField(columnName = "exampleVideo")
    private String exampleVideo;//示例视频
    @DatabaseField(columnName = "trainInfo")
    private String trainInfo;//课程详情
    @DatabaseField(columnName = "study")
    private int study;
    @DatabaseField(columnName = "isJoin")
    private int isJoin;//是否添加到云端
    @DatabaseField(columnName = "correlation_lesson")
    private String correlation_lesson;//相关课程
    @DatabaseField(columnName = "level")
    private int level;//难度
    /**
     * List form of tag, and not a database column. The JSON and TrainInfo constructors fill it;
     * after loading or unparcelling it is null, and getTag rebuilds it from tag.
     */
    private List<String> tagList;//标签
    @DatabaseField(columnName = "tag")
    private String tag;//标签
    /**
     * The JSON constructor never reads a star value, so an object created from JSON keeps -1 until
     * setStar or updatePractiseInfo sets one.
     */
    @DatabaseField(columnName = "star")
    private int star = -1;//星级别
    /**
     * Neither isDownload nor step has a DatabaseField, so loaded rows start with false and 1. step
     * travels through the parcel; isDownload does not.
     */
    private boolean isDownload;//是否下载,只在下载页面使用
    private int step = 1;//用来标记是已下载课程还是未下载课程, 已下载课程1, 未下载课程: 0,2
    /**  调用实例:
     * @see BaseUserInfo#getUserId()   */
    @DatabaseField(columnName = "userId")
    private int userId;

    /**
     * 表主键,手动存储
     */
    private final String ID = "id";
    /**
     * Primary key of the form userId_trainId, assigned by setId rather than generated by the
     * database, so the same course saved for two users gives two rows.
     */
    @DatabaseField(columnName = ID, id = true)
    private String id;

    /**
     * Column names for query builders; they match the columnName values of trainId and userId.
     */
    public static final String TRAIN_ID = "trainId";
    public static final String UID = "userId";

    public TrainDetailInfo(){
        //必须要存在无参构造方法, 否者不能保存进数据库
    }

    /**
     * install from jsonobject
     * @param jsonObject
     */
    public TrainDetailInfo(JSONObject jsonObject)
    {
        this.trainId = JsonUtils.getInt(jsonObject, "trainId");
        this.trainType = JsonUtils.getInt(jsonObject, "trainType");
        this.name = JsonUtils.getString(jsonObject, "name");
        this.resourceSize = JsonUtils.getInt(jsonObject, "resourceSize");
        this.resourceCount = JsonUtils.getInt(jsonObject, "resourceCount");
        this.difficulty = JsonUtils.getString(jsonObject, "difficulty");
        this.duration = JsonUtils.getString(jsonObject, "duration");
        this.target = JsonUtils.getString(jsonObject, "target");
        this.applicable = JsonUtils.getString(jsonObject, "applicable");
        this.strength = JsonUtils.getString(jsonObject, "strength");
        this.prologueVideo = JsonUtils.getString(jsonObject, "prologueVideo");
        this.prologueAudio = JsonUtils.getString(jsonObject, "prologueAudio");
        this.prologuePicture = JsonUtils.getString(jsonObject, "prologuePicture");
        this.exampleVideo = JsonUtils.getString(jsonObject, "exampleVideo");
        this.trainInfo = JsonUtils.getString(jsonObject, "trainInfo");
        this.study = JsonUtils.getInt(jsonObject, "study");
        this.isJoin = JsonUtils.getInt(jsonObject, "isJoin");
        // The server key is correlationLesson. A null result is replaced by an empty array, so the
        // column holds "[]" rather than null and getLessonList yields an empty list.
        JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "correlationLesson");
        if(null == jsonArray){
            jsonArray = new JSONArray();
        }
        this.correlation_lesson = jsonArray.toString();

        this.level = JsonUtils.getInt(jsonObject, "level");
        // userId comes from the logged-in user, not from the JSON, so the row key depends on who
        // is signed in when the response is parsed.
        this.userId = BaseUserInfo.getUserId();

        // The tag key is read twice: here as an array into tagList, and below through
        // JsonUtils.getString into the tag column, which getTag parses whenever tagList is null.
        final JSONArray jsonArrayTemp = JsonUtils.getJSONArray(jsonObject, "tag");
        if (null != (jsonArrayTemp))
        {
            if (null == tagList)
            {
                tagList = new ArrayList<String>(jsonArrayTemp.length());
            }
            else
            {
                tagList.clear();
            }

            for (int i = 0, len = jsonArrayTemp.length(); i < len; i++)
            {
                // Each element must be a string; any other JSON type makes this cast throw
                // ClassCastException.
                tagList.add((String) jsonArrayTemp.opt(i));
            }
        }
        this.tag = JsonUtils.getString(jsonObject, "tag");

        // This must run after trainId and userId are assigned, because setId reads both.
        setId();
    }

    /**
     * Copies only the summary fields that a TrainInfo has, so resources, media links, trainInfo
     * and correlation_lesson stay null or zero, and the detail getters return null until
     * setTrainInfo supplies JSON. tagList becomes the same list object the TrainInfo holds, so a
     * change to either list shows in both.
     */
    public TrainDetailInfo(TrainInfo mTrainInfo) {
        this.trainId = mTrainInfo.getTrainId();
        this.trainType = mTrainInfo.getTrainType().getValue();
        this.level = mTrainInfo.getLevel().getValue();
        this.star = mTrainInfo.getStar();
        this.tagList = mTrainInfo.getTag();
        this.tag = mTrainInfo.getTagStr();
        this.name = mTrainInfo.getName();
        this.study = mTrainInfo.getStudy();
        this.isJoin = mTrainInfo.isJoin() ? 1 : 0;
        this.userId = BaseUserInfo.getUserId();
        setId();
    }

    /**
     * 生成主键 : id(userId_trainId)
     */
    public void setId(){
        // Both parts must be positive. For example, userId 12 and trainId 305 give "12_305", while
        // userId 0 leaves id unchanged, which is null for a new object.
        if(userId > 0 && trainId > 0){
            id = userId +"_"+ trainId;
        }
    }

    public int getTrainId() {
        return trainId;
    }

    public int getTrainType() {
        return trainType;
    }

    public String getName() {
        return name;
    }

    public int getResourceSize() {
        return resourceSize;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getDuration() {
        return duration;
    }

    public String getTarget() {
        return target;
    }

    public String getApplicable() {
        return applicable;
    }

    public String getStrength() {
        return strength;
    }

    public String getPrologueVideo() {
        return prologueVideo;
    }

    public String getPrologueAudio() {
        return prologueAudio;
    }

    public String getProloguePicture() {
        return prologuePicture;
    }

    public String getExampleVideo() {
        return exampleVideo;
    }

    public String getTrainInfo() {
        return trainInfo;
    }

    public int getStudy() {
        return study;
    }

    public boolean isIsJoin() {
        return 1 == isJoin;
    }

    public JSONArray getCorrelation_lesson() {
        return JsonUtils.getJSONArray(correlation_lesson);
    }

    /**
     * Stores the text as given; getLessonList and getCorrelation_lesson expect a JSON array of
     * lesson objects.
     */
    public TrainDetailInfo setCorrelation_lesson(String correlation_lesson) {
        this.correlation_lesson = correlation_lesson;
        return this;
    }

    /**
     * Serializes each lesson with toJson into a new array text. An empty list gives "[]", and a
     * null list throws NullPointerException in the loop.
     */
    public TrainDetailInfo setCorrelationLesson(ArrayList<LessonDetailInfo> lessonDetailInfo){
        JSONArray jsonArray = new JSONArray();
        for (LessonDetailInfo de : lessonDetailInfo){
            jsonArray.put(de.toJson());
        }
        correlation_lesson = jsonArray.toString();

        return this;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setStep(int step){
        this.step = step;
    }

    public int getStep(){
        return step;
    }

    /**
     * Parsed forms of trainInfo, created lazily by the getters below. They are neither columns nor
     * parcelled, so a loaded or unparcelled object parses the text again on first use.
     */
    private CourseBreathDetailInfo mBreathDetailInfo;
    private CourseIntonationDetailInfo mIntonationDetailInfo;
    private CourseSkillDetailInfo mSkillDetailInfo;

    /**
     * Returns the cached list when present. Otherwise it parses the tag text once and caches the
     * result, which is an empty list when the parse yields null or an empty array.
     */
    public List<String> getTag() {
        if (null != tagList) {
            return tagList;
        }

        final JSONArray tagArray = JsonUtils.getJSONArray(tag);
        tagList = new ArrayList<String>();

        if (null != tagArray && tagArray.length() > 0) {
            for (int i = 0, len = tagArray.length(); i < len; i++) {
                tagList.add(tagArray.optString(i));
            }
        }

        return tagList;
    }

    /**
     * Applies fresh summary values only when trainInfo has the same trainId. With this object at
     * 305, an argument with 305 is copied and returns true; an argument with 306, or null, returns
     * false and changes nothing. trainType, userId and id are not touched.
     */
    public boolean updatePractiseInfo(TrainInfo trainInfo) {
        if (null != trainInfo && trainInfo.getTrainId() == this.trainId) {
            level = trainInfo.getLevel().getValue();
            star = trainInfo.getStar();
            tagList = trainInfo.getTag();
            tag = trainInfo.getTagStr();
            name = trainInfo.getName();
            study = trainInfo.getStudy();
            isJoin = trainInfo.isJoin() ? 1 : 0;
            return true;
        }

        return false;
    }

    /**
     * Chooses the getter from the mapped type: code 0 uses getBreathDetailInfo and code 1 uses
     * getIntonationDetailInfo. Code 2 maps to BREATH through TrainType.getType, and
     * getBreathDetailInfo then fails its own trainType check, so type 2 gets null here and needs
     * getSkillDetailInfo.
     */
    public BaseCourseDetailInfo getDetailInfo() {
        BaseCourseDetailInfo theInfo = null;
        switch (TrainType.getType(trainType)) {
            case BREATH:
                theInfo = getBreathDetailInfo();
                break;
            case INTONATION:
                theInfo = getIntonationDetailInfo();
                break;
            default:
                break;
        }
        return theInfo;
    }

    /**
     * Parses only when trainInfo is non-empty and this is a breath course, and only once. Later
     * calls return the cached object even if setTrainInfo has changed the text. Malformed JSON is
     * printed and leaves the result null.
     */
    public CourseBreathDetailInfo getBreathDetailInfo() {
        try {
            if (!TextUtils.isEmpty(trainInfo) && trainType == TrainType.BREATH.getValue()) {
                if (null == mBreathDetailInfo) {
                    mBreathDetailInfo = new CourseBreathDetailInfo(new JSONObject(trainInfo));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mBreathDetailInfo;
    }

    /**
     * Follows the same parse-once rule, for type code 1.
     */
    public CourseIntonationDetailInfo getIntonationDetailInfo() {
        try {
            if ((!TextUtils.isEmpty(trainInfo)) && trainType == TrainType.INTONATION.getValue()) {
                if (null == mIntonationDetailInfo) {
                    mIntonationDetailInfo = new CourseIntonationDetailInfo(new JSONObject(trainInfo));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mIntonationDetailInfo;
    }

    /**
     * Skill courses are type 2, which TrainType has no name for; parsed and cached like the others.
     */
    public CourseSkillDetailInfo getSkillDetailInfo() {
        try {
            // Parses at most once, and only when trainInfo is non-empty and the type code equals
            // 2; other codes return the cached value, which stays null.
            if (!TextUtils.isEmpty(trainInfo) && trainType == 2 && null == mSkillDetailInfo) {
                mSkillDetailInfo = new CourseSkillDetailInfo(new JSONObject(trainInfo));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSkillDetailInfo;
    }

    /**
     *
     * Implement the Parcelable interface
     *
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must mirror the Parcel constructor exactly. tagList, userId, id,
        // isDownload and the parsed caches are not written, so a restored object has a null id and
        // userId 0 until setUserId and setId run.
        dest.writeInt(trainId);
        dest.writeInt(trainType);
        dest.writeString(name);
        dest.writeInt(resourceSize);
        dest.writeInt(resourceCount);
        dest.writeString(difficulty);
        dest.writeString(duration);
        dest.writeString(target);
        dest.writeString(applicable);
        dest.writeString(strength);
        dest.writeString(prologueVideo);
        dest.writeString(prologueAudio);
        dest.writeString(prologuePicture);
        dest.writeString(exampleVideo);
        dest.writeString(trainInfo);
        dest.writeInt(study);
        dest.writeInt(isJoin);
        dest.writeString(correlation_lesson);
        dest.writeInt(level);
        dest.writeInt(star);
        dest.writeString(tag);
        dest.writeInt(step);
    }

    protected TrainDetailInfo(Parcel in)
    {
        trainId = in.readInt();
        trainType = in.readInt();
        name = in.readString();
        resourceSize = in.readInt();
        resourceCount = in.readInt();
        difficulty = in.readString();
        duration = in.readString();
        target = in.readString();
        applicable = in.readString();
        strength = in.readString();
        prologueVideo = in.readString();
        prologueAudio = in.readString();
        prologuePicture = in.readString();
        exampleVideo = in.readString();
        trainInfo = in.readString();
        study = in.readInt();
        isJoin = in.readInt();
        correlation_lesson = in.readString();
        level = in.readInt();
        star = in.readInt();
        tag = in.readString();
        step = in.readInt();

    }

    public static final Parcelable.Creator<TrainDetailInfo> CREATOR = new Parcelable.Creator<TrainDetailInfo>()
    {
        @Override
        public TrainDetailInfo createFromParcel(Parcel source)
        {
            return new TrainDetailInfo(source);
        }

        @Override
        public TrainDetailInfo[] newArray(int size)
        {
            return new TrainDetailInfo[size];
        }
    };

    /**
     * Does not refresh id; call setId afterwards if this object will be stored.
     */
    public void setTrainId(int trainId)
    {
        this.trainId = trainId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    public void setApplicable(String applicable)
    {
        this.applicable = applicable;
    }

    /**
     * Does not drop parsed detail objects, so a getter that already parsed the old text keeps
     * returning that result.
     */
    public void setTrainInfo(String trainInfo)
    {
        this.trainInfo = trainInfo;
    }

    public void setIsJoin(int isJoin)
    {
        this.isJoin = isJoin;
    }

    /**
     * Leaves tagList alone, so getTag keeps returning any list it has already built instead of the
     * new text.
     */
    public void setTagStr(String tag) {
        this.tag = tag;
    }

    public String getTagStr() {
        return this.tag;
    }


    /**
     * Like setTrainId, this leaves id as it was until setId is called.
     */
    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public boolean isDownload()
    {
        return isDownload;
    }

    public void setDownload(boolean isDownload)
    {
        this.isDownload = isDownload;
    }

    /**
     * Builds fresh LessonDetailInfo objects on every call and never returns null. Empty text, an
     * empty array and malformed JSON all give an empty list; malformed JSON also prints the error.
     * A non-object element reaches the LessonDetailInfo constructor as null, because optJSONObject
     * returns null for it.
     */
    public ArrayList<LessonDetailInfo> getLessonList()
    {
        ArrayList<LessonDetailInfo> arrayList;
        if (TextUtils.isEmpty(correlation_lesson))
        {
            arrayList = new ArrayList<LessonDetailInfo>(0);
        }
        else
        {
            try
            {
                JSONArray jsonArray = new JSONArray(correlation_lesson);
                if (jsonArray.length() == 0)
                {
                    arrayList = new ArrayList<LessonDetailInfo>(0);
                }
                else
                {
                    arrayList = new ArrayList<LessonDetailInfo>(jsonArray.length());
                    for (int i = 0, len = jsonArray.length(); i < len; i++)
                    {
                        LessonDetailInfo lessonDetailInfo = new LessonDetailInfo(jsonArray.optJSONObject(i));
                        arrayList.add(lessonDetailInfo);
                    }
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
                arrayList = new ArrayList<LessonDetailInfo>(0);
            }
        }

        return arrayList;
    }
}
