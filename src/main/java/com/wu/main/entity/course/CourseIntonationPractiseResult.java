/*
 * Records one scored practice attempt as counts graded perfect, good, normal, bad and miss, plus a
 * score and a test time, along with the audio file, result file, step and owner. The scoring
 * constructor fills the grades and step details. Callers supply courseId, level, practiseTime,
 * audioPath, serverId, result and maxScore through setters. The JSON constructor builds a result
 * from a JSON object and marks it with stepType 1, which isApplyPractise tests, and toJson writes
 * a subset of the keys that constructor reads. The Parcel writer and reader move all nineteen
 * fields in one shared order.
 */
package com.wu.main.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.base.BaseUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = CourseIntonationPractiseResult.TABLE_NAME)
public class CourseIntonationPractiseResult implements Parcelable{
    public static final String TABLE_NAME = "CourseIntonation";
    /**
     * Repeats the serverId column name so queries can refer to it.
     */
    public static final String SERVER_ID = "serverId";
    public static final String STAR_COUNT = "starCount";
    public static final String AWARD_MSG = "awardMsg";
    @DatabaseField(columnName = "perfect")
    private int perfect;
    @DatabaseField(columnName = "good")
    private int good;
    @DatabaseField(columnName = "normal")
    private int normal;
    @DatabaseField(columnName = "bad")
    private int bad;
    @DatabaseField(columnName = "miss")
    private int miss;
    /**
     * score is a float, while maxScore is an int that only setMaxScore or a loaded row or parcel
     * fills.
     */
    @DatabaseField(columnName = "score")
    private float score;
    @DatabaseField(columnName = "testTime")
    private int testTime;
    @DatabaseField(columnName = "audioPath")
    private String audioPath;
    @DatabaseField(columnName = "result")
    private String result;
    @DatabaseField(columnName = "maxScore")
    private int maxScore;
    @DatabaseField(columnName = "serverId")
    private String serverId;
    @DatabaseField(columnName = "level")
    private int level;
    @DatabaseField(columnName = "courseId")
    int courseId;
    @DatabaseField(columnName = "userId")
    int userId;
    @DatabaseField(columnName = "practiseTime")
    long practiseTime;
    @DatabaseField(columnName = "stepName")
    private String stepName;
    @DatabaseField(columnName = "stepType")
    private int stepType;
    @DatabaseField(columnName = "thumbnailPath")
    String thumbnailPath;

    /**
     * Not a column; only the Parcel pair and the JSON constructor carry it.
     */
    private String thumbnailName;

    public CourseIntonationPractiseResult() {

    }
    /**
     * courseId, level and practiseTime are not parameters here. They stay 0 until setCourseId,
     * setLevel and setPractiseTime run.
     */
    public CourseIntonationPractiseResult(int perfect, int good, int normal, int bad, int miss, float score, int testTime,String stepName,int stepType) {
        this.perfect = perfect;
        this.good = good;
        this.normal = normal;
        this.bad = bad;
        this.miss = miss;
        this.score = score;
        this.testTime = testTime;
        // Taken from whatever user id BaseUserInfo reports when the object is created; it is not
        // passed in.
        this.userId = BaseUserInfo.getUserId();
        this.stepName = stepName;
        // A passed stepType of 1 is stored as 0, so an object made here never answers true to
        // isApplyPractise. For example, 1 becomes 0 while 2 stays 2.
        this.stepType = stepType ==1? 0 :stepType;
    }

    public void setPractiseTime(long practiseTime) {
        this.practiseTime = practiseTime;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }


    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public int getPerfect() {
        return perfect;
    }

    public int getGood() {
        return good;
    }

    public int getNormal() {
        return normal;
    }

    public int getBad() {
        return bad;
    }

    public int getMiss() {
        return miss;
    }

    public float getScore() {
        return score;
    }

    public int getTestTime() {
        return testTime;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public String getServerId() {
        return serverId;
    }

    public int getLevel() {
        return level;
    }



    public int getCourseId() {
        return courseId;
    }

    public int getUserId() {
        return userId;
    }

    public long getPractiseTime() {
        return practiseTime;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }
    public String getThumbnailName() {
        return thumbnailName;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getStepType() {
        return stepType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field by field. thumbnailName comes last and
        // is the only value here that is not also a column.
        dest.writeInt(this.perfect);
        dest.writeInt(this.good);
        dest.writeInt(this.normal);
        dest.writeInt(this.bad);
        dest.writeInt(this.miss);
        dest.writeFloat(this.score);
        dest.writeInt(this.testTime);
        dest.writeString(this.audioPath);
        dest.writeString(this.result);
        dest.writeInt(this.maxScore);
        dest.writeString(this.serverId);
        dest.writeInt(this.level);
        dest.writeInt(this.courseId);
        dest.writeInt(this.userId);
        dest.writeLong(this.practiseTime);
        dest.writeString(this.stepName);
        dest.writeInt(this.stepType);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.thumbnailName);
    }

    protected CourseIntonationPractiseResult(Parcel in) {
        this.perfect = in.readInt();
        this.good = in.readInt();
        this.normal = in.readInt();
        this.bad = in.readInt();
        this.miss = in.readInt();
        this.score = in.readFloat();
        this.testTime = in.readInt();
        this.audioPath = in.readString();
        this.result = in.readString();
        this.maxScore = in.readInt();
        this.serverId = in.readString();
        this.level = in.readInt();
        this.courseId = in.readInt();
        // userId is restored from the parcel, not read again from BaseUserInfo.
        this.userId = in.readInt();
        this.practiseTime = in.readLong();
        this.stepName = in.readString();
        this.stepType = in.readInt();
        this.thumbnailPath = in.readString();
        this.thumbnailName =in.readString();
    }

    public static final Creator<CourseIntonationPractiseResult> CREATOR = new Creator<CourseIntonationPractiseResult>() {
        @Override
        public CourseIntonationPractiseResult createFromParcel(Parcel source) {
            return new CourseIntonationPractiseResult(source);
        }

        @Override
        public CourseIntonationPractiseResult[] newArray(int size) {
            return new CourseIntonationPractiseResult[size];
        }
    };

    /**
     * True only when stepType is 1. The JSON constructor sets that value, the scoring constructor
     * never stores it, and a database row or parcel keeps whatever value was saved.
     */
    public boolean isApplyPractise() {
        return stepType == 1;
    }


    /**
     * testTime, maxScore, serverId, courseId, userId, practiseTime, stepType and the thumbnail
     * fields are left out. score goes out as a float, unlike the breath result's time, which is
     * cut to an int.
     */
    public JSONObject toJson() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("stepIndex", level);
            jobj.put("testName", stepName);
            jobj.put("perfect", perfect);
            jobj.put("good", good);
            jobj.put("normal", normal);
            jobj.put("bad", bad);
            jobj.put("miss", miss);
            jobj.put("score", score);
            jobj.put("sound", audioPath);
            jobj.put("dataFile", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jobj;
    }

    public CourseIntonationPractiseResult(JSONObject jsonObject) {
        // testTime, maxScore, serverId, courseId, userId, practiseTime and thumbnailPath are not
        // read, so they stay at 0 or null until their setters run.
        level = JsonUtils.getInt(jsonObject, "stepIndex");
        stepType = 1;
        stepName = JsonUtils.getString(jsonObject, "testName");
        this.result = JsonUtils.getString(jsonObject, "dataFile");
        // The picture key feeds thumbnailName, which toJson never writes back.
        this.thumbnailName = JsonUtils.getString(jsonObject, "picture");
        this.audioPath = JsonUtils.getString(jsonObject, "sound");
        this.perfect = JsonUtils.getInt(jsonObject, "perfect");
        this.good = JsonUtils.getInt(jsonObject, "good");
        this.normal = JsonUtils.getInt(jsonObject, "normal");
        this.bad = JsonUtils.getInt(jsonObject, "bad");
        this.miss = JsonUtils.getInt(jsonObject, "miss");
        // Read as a float, so a fractional score such as 87.5 keeps its fraction, and toJson
        // writes it back unchanged.
        this.score = JsonUtils.getFloat(jsonObject, "score");
    }
}
