/*
 * Holds the outcome of one practice or detection session. ORMLite persists the annotated fields as
 * columns of the CourseResult table, keyed by practiseTime. The per-step result lists, the pass
 * counters, the score and the attached DetectionResult live only in memory and in the Parcel form
 * used to hand the object between Android components. Callers fill the breath, intonation or skill
 * lists step by step and tally passes with addPass or addPassInfo, then read getRate and the JSON
 * train logs. After thumbnails upload, the refresh methods copy the returned file names onto the
 * step results by list index.
 */
package com.wu.main.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.tools.haochang.file.upload.fileinfo.FilePicture;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = CourseResult.TABLE_NAME)
public class CourseResult implements Parcelable {

    /**
     * The lists start empty rather than null so the add methods work on a freshly built object;
     * the setters replace the list itself rather than copying into it.
     */
    private List<CourseBreathPractiseResult> breathResultList = new ArrayList<>();
    /**
     * passCount and notPassCount together form the denominator of getRate; both are raised only by
     * addPass and addPassInfo and are never reset by resetGourp.
     */
    private int passCount = 0;
    private int notPassCount = 0;
    private List<CourseIntonationPractiseResult> intonationResultList = new ArrayList<>();
    private List<CourseSkillPractiseResult> skillResultList = new ArrayList<>();

    /**
     * These constants are the column names used in the annotations below, so queries can refer to
     * the same strings the table was created with.
     */
    public static final String TABLE_NAME = "CourseResult";
    public static final String DETECTION_TYPE = "detectionType";
    public static final String IS_DETECTION = "isDetection";
    public static final String USER_ID = "userId";
    public static final String TRAINING_TIME = "trainingTime";
    public static final String PRACTISE_TIME = "practiseTime";
    public static final String COURSE_TYPE = "courseType";
    public static final String COURSE_ID = "courseId";
    public static final String COURSE_NAME = "courseName";
    public static final String SERVER_ID = "serverId";
    public static final String UPLOAD_STATUS = "uploadStatus";
    public static final String STAR_COUNT = "star_count";
    public static final String AWARD_MSG = "award_msg";
    public static final String PLAN_DATE = "planDate";
    public static final String INSTANCE_ID = "instanceId";

    @DatabaseField(columnName = AWARD_MSG)
    private String awardMsg;
    @DatabaseField(columnName = STAR_COUNT)
    private int starCount;
    @DatabaseField(columnName = SERVER_ID)
    private String serverId;
    @DatabaseField(columnName = COURSE_TYPE)
    private int courseType;
    @DatabaseField(columnName = COURSE_NAME)
    private String courseName;
    @DatabaseField(columnName = COURSE_ID)
    private int courseId;
    @DatabaseField(columnName = USER_ID)
    private int userId;
    @DatabaseField(columnName = TRAINING_TIME)
    private int trainingTime;
    /**
     * practiseTime is the id column, so two results saved with the same practiseTime address the
     * same row.
     */
    @DatabaseField(columnName = PRACTISE_TIME, id = true)
    private long practiseTime;
    @DatabaseField(columnName = UPLOAD_STATUS)
    private int uploadStatus = 0;
    /**
     * isDetection is stored as an int; getIsDetection reports true only for the value 1, which
     * only the DetectionResult constructor sets.
     */
    @DatabaseField(columnName = IS_DETECTION)
    private int isDetection = 0;
    @DatabaseField(columnName = DETECTION_TYPE)
    private int detectionType;
    @DatabaseField(columnName = PLAN_DATE)
    private long planDate;
    @DatabaseField(columnName = INSTANCE_ID)
    private String instanceId;
    /**
     * Fields from here down carry no DatabaseField annotation, so a result read back from the
     * table has them at their defaults; groupId and ordinal are also left out of the Parcel.
     */
    private int uploadProgress;
    private int score;
    private int timePass;
    private int stabilityPass;
    private int powerPass;
    private int groupLevels;
    private DetectionResult detectionResult;
    private String groupId;
    private int ordinal;

    public CourseResult() {

    }

    /**
     * userId is taken from BaseUserInfo at construction time, not at save time.
     */
    public CourseResult(int courseType, int courseId, String courseName, long practiseTime) {
        this.courseType = courseType;
        this.courseId = courseId;
        this.courseName = courseName;
        this.practiseTime = practiseTime;
        this.userId = BaseUserInfo.getUserId();
    }

    /**
     * If detectionResult is null the constructor returns before touching any field, leaving
     * practiseTime, userId, isDetection and courseType at 0. Otherwise courseType is set to -1,
     * which matches neither case in refreshUploadThumbName, so thumbnail refresh does nothing for
     * detection results.
     */
    public CourseResult(long practiseTime, DetectionResult detectionResult) {
        if (null == detectionResult) {
            return;
        }
        this.courseType = -1;
        this.serverId = detectionResult.getCheckLogId();
        this.detectionType = detectionResult.getCheckId();
        this.isDetection = 1;
        // courseName is chosen from the check id for the values 1 to 4; any other check id leaves
        // courseName null.
        switch (detectionResult.getCheckId()) {
            case 1:
                this.courseName = "\u53d1\u58f0\u68c0\u6d4b";
                break;
            case 2:
                this.courseName = "\u97f3\u57df\u68c0\u6d4b";
                break;
            case 3:
                this.courseName = "\u97f3\u51c6\u68c0\u6d4b";
                break;
            case 4:
                this.courseName = "\u53d1\u58f0\u7efc\u5408\u80fd\u529b\u68c0\u6d4b";
                break;
        }
        this.practiseTime = practiseTime;
        this.userId = BaseUserInfo.getUserId();
        this.detectionResult = detectionResult;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method
     * must be inserted at the same position in the other, or every later value is read from the
     * wrong place.
     */
    protected CourseResult(Parcel in) {
        this.serverId = in.readString();
        this.courseId = in.readInt();
        this.courseType = in.readInt();
        this.courseName = in.readString();
        this.userId = in.readInt();
        this.practiseTime = in.readLong();
        this.trainingTime = in.readInt();
        this.isDetection = in.readInt();
        this.detectionType = in.readInt();
        this.uploadStatus = in.readInt();
        this.starCount = in.readInt();
        this.awardMsg = in.readString();
        this.planDate = in.readLong();
        this.instanceId = in.readString();
        this.uploadProgress = in.readInt();
        this.breathResultList = in.createTypedArrayList(CourseBreathPractiseResult.CREATOR);
        this.passCount = in.readInt();
        this.notPassCount = in.readInt();
        this.score = in.readInt();
        this.intonationResultList = in.createTypedArrayList(CourseIntonationPractiseResult.CREATOR);
        this.detectionResult = in.readParcelable(DetectionResult.class.getClassLoader());
        this.timePass = in.readInt();
        this.stabilityPass = in.readInt();
        this.powerPass = in.readInt();
        this.groupLevels = in.readInt();
        this.skillResultList = in.createTypedArrayList(CourseSkillPractiseResult.CREATOR);
    }

    /**
     * Sets only the listed persisted columns and uses the given userId instead of BaseUserInfo;
     * trainingTime, planDate, instanceId and all in-memory counters stay at their defaults.
     */
    public CourseResult(String serverId, int courseId, int courseType, String courseName, int userId, long practiseTime,
                        int starCount, String awardMsg, int isDetection, int detectionType, int uploadStatus) {
        this.serverId = serverId;
        this.courseId = courseId;
        this.courseType = courseType;
        this.courseName = courseName;
        this.userId = userId;
        this.practiseTime = practiseTime;
        this.isDetection = isDetection;
        this.detectionType = detectionType;
        this.uploadStatus = uploadStatus;
        this.starCount = starCount;
        this.awardMsg = awardMsg;
    }

    public void setIntonationResultList(List<CourseIntonationPractiseResult> resultList) {
        this.intonationResultList = resultList;
    }

    public void setBreathResultList(List<CourseBreathPractiseResult> resultList) {
        this.breathResultList = resultList;
    }

    public void setDetectionResult(DetectionResult detectionResult) {
        this.detectionResult = detectionResult;
    }

    public DetectionResult getDetectionResult() {
        return detectionResult;
    }

    public void addBreathPractiseResult(CourseBreathPractiseResult result) {
        breathResultList.add(result);
    }

    public void addIntonationPractiseResult(CourseIntonationPractiseResult result) {
        intonationResultList.add(result);
    }

    public void addSkillPractiseResult(CourseSkillPractiseResult result) {
        skillResultList.add(result);
    }

    public List<CourseSkillPractiseResult> getSkillResultList() {
        return skillResultList;
    }

    public void setSkillResultList(List<CourseSkillPractiseResult> resultList) {
        this.skillResultList = resultList;
    }

    /**
     * resultList is read at the same index as skillResultList (one thumbnail per step result).
     */
    public void refreshUploadSkillThumbName(List<FilePicture> resultList) {
        // resultList must hold at least as many entries as skillResultList, otherwise get(i)
        // throws IndexOutOfBoundsException partway through and earlier steps keep their new names.
        for (int i = 0; i < skillResultList.size(); i++) {
            skillResultList.get(i).setThumbnailName(resultList.get(i).getFileName());
        }
    }

    public int getStarCount() {
        return starCount;
    }

    /**
     * The setters that return this let callers chain several updates on one result.
     */
    public CourseResult setStarCount(int starCount) {
        this.starCount = starCount;
        return this;
    }

    public String getAwardMsg() {
        return awardMsg;
    }

    public CourseResult setAwardMsg(String awardMsg) {
        this.awardMsg = awardMsg;
        return this;
    }

    public void setScore(int score) {
        this.score = score;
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

    public int getTrainingTime() {
        return trainingTime;
    }

    public void setTrainingTime(int trainingTime) {
        this.trainingTime = trainingTime;
    }

    public int getCourseType() {
        return courseType;
    }

    public String getCourseName() {
        return courseName;
    }

    public boolean getIsDetection() {
        return isDetection == 1;
    }

    public int getDetectionType() {
        return detectionType;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public CourseResult setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
        return this;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public CourseResult setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
        return this;
    }

    /**
     * The id is also pushed onto every breath and intonation step result so each carries its
     * parent's server id; skill results are not updated here. Each list is guarded by
     * CollectionUtils.isEmpty before iterating.
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
        if (!CollectionUtils.isEmpty(breathResultList)) {
            for (CourseBreathPractiseResult result : breathResultList) {
                result.setServerId(serverId);
            }
        }
        if (!CollectionUtils.isEmpty(intonationResultList)) {
            for (CourseIntonationPractiseResult result : intonationResultList) {
                result.setServerId(serverId);
            }
        }
    }

    public List<CourseBreathPractiseResult> getBreathResultList() {
        return breathResultList;
    }

    public List<CourseIntonationPractiseResult> getIntonationResultList() {
        return intonationResultList;
    }

    public int getPassCount() {
        return passCount;
    }

    /**
     * A group counts as passed only when all three criteria pass; for example (true, true, false)
     * adds 1 to notPassCount, timePass, stabilityPass and groupLevels, while powerPass stays
     * unchanged.
     */
    public void addPassInfo(boolean isTimePass, boolean isStabilityPass, boolean isPowerPass) {
        if (isTimePass && isStabilityPass && isPowerPass) {
            passCount++;
        } else {
            notPassCount++;
        }
        if (isTimePass) {
            timePass++;
        }
        if (isStabilityPass) {
            stabilityPass++;
        }
        if (isPowerPass) {
            powerPass++;
        }
        groupLevels++;
    }

    public void addPass(boolean isPass) {
        if (isPass) {
            passCount++;
        } else {
            notPassCount++;
        }
    }

    /**
     * Clears only the per-criterion counters and groupLevels, so the overall pass rate from
     * getRate still spans every group recorded before the reset.
     */
    public void resetGourp() {
        this.timePass = 0;
        this.stabilityPass = 0;
        this.powerPass = 0;
        this.groupLevels = 0;
    }

    public int getTimePass() {
        return timePass;
    }

    public int getStabilityPass() {
        return stabilityPass;
    }

    public int getPowerPass() {
        return powerPass;
    }

    public int getGroupLevels() {
        return groupLevels;
    }

    public int getNotPassCount() {
        return notPassCount;
    }

    /**
     * Dispatches on courseType: 0 refreshes breath results, 1 refreshes intonation results, and
     * any other value, including -1 for detections, changes nothing.
     */
    public void refreshUploadThumbName(List<FilePicture> resultList) {
        switch (courseType) {
            case 0:
                refreshUploadBreathThumbName(resultList);
                break;
            case 1:
                refreshUploadIntionationThumbName(resultList);
                break;
        }
    }

    public void refreshUploadBreathThumbName(List<FilePicture> resultList) {
        // One FilePicture is expected per breath result at the same index; a shorter resultList
        // throws IndexOutOfBoundsException.
        for (int i = 0; i < breathResultList.size(); i++) {
            CourseBreathPractiseResult result = breathResultList.get(i);
            result.setThumbnailName(resultList.get(i).getFileName());
        }
    }

    public void refreshUploadIntionationThumbName(List<FilePicture> resultList) {
        for (int i = 0; i < intonationResultList.size(); i++) {
            CourseIntonationPractiseResult result = intonationResultList.get(i);
            // Only results with step type 3 receive a name, but resultList is still read at index
            // i, so it must be aligned with the whole intonation list, not only with its step-3
            // entries.
            if (result.getStepType() == 3) {
                result.setThumbnailName(resultList.get(i).getFileName());
            }
        }
    }

    public int getScore() {
        return score;
    }

    public String getServerId() {
        return serverId;
    }

    public String getBreathResultTrainLog() {
        // Returns an empty string when there are no breath results. Otherwise it returns an object
        // of the form {"testList":[...]} holding each result's toJson. If the put fails, the error
        // is printed and the object is returned without testList.
        if (CollectionUtils.isEmpty(breathResultList)) {
            return "";
        }
        JSONObject root = new JSONObject();
        try {
            JSONArray trains = new JSONArray();
            for (CourseBreathPractiseResult result : breathResultList) {
                trains.put(result.toJson());
            }
            root.put("testList", trains);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    public String getIntonationResultTrainLog() {
        // Same format as the breath log, built from the intonation results.
        if (CollectionUtils.isEmpty(intonationResultList)) {
            return "";
        }
        JSONObject root = new JSONObject();
        try {
            JSONArray trains = new JSONArray();
            for (CourseIntonationPractiseResult result : intonationResultList) {
                trains.put(result.toJson());
            }
            root.put("testList", trains);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    public int getRate() {
        // With no recorded groups, returning 0 avoids dividing 0 by 0, which in float arithmetic
        // yields NaN.
        if (passCount + notPassCount == 0) {
            return 0;
        }
        // Percentage of passed groups; for example 2 passes and 1 failure give 200 / 3 = 66.67.
        float temp = ((passCount * (float) 100) / (passCount + notPassCount));
        // The pattern "0" formats to a whole number with DecimalFormat's default half-even
        // rounding, so 66.67 becomes "67", which Integer.valueOf parses back to 67; 12.5 would
        // give 12.
        DecimalFormat df1 = new DecimalFormat("0");
        return Integer.valueOf(df1.format(temp));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverId);
        dest.writeInt(courseId);
        dest.writeInt(courseType);
        dest.writeString(courseName);
        dest.writeInt(userId);
        dest.writeLong(practiseTime);
        dest.writeInt(trainingTime);
        dest.writeInt(isDetection);
        dest.writeInt(detectionType);
        dest.writeInt(uploadStatus);
        dest.writeInt(starCount);
        dest.writeString(awardMsg);
        dest.writeLong(planDate);
        dest.writeString(instanceId);
        dest.writeInt(uploadProgress);
        // writeTypedList writes each step result through its own writeToParcel, matching the
        // createTypedArrayList calls that use each class's CREATOR on the reading side.
        dest.writeTypedList(breathResultList);
        dest.writeInt(passCount);
        dest.writeInt(notPassCount);
        dest.writeInt(score);
        dest.writeTypedList(intonationResultList);
        // writeParcelable accepts a null detectionResult, and readParcelable returns null for it,
        // so non-detection results survive the round trip.
        dest.writeParcelable(detectionResult, flags);
        dest.writeInt(timePass);
        dest.writeInt(stabilityPass);
        dest.writeInt(powerPass);
        dest.writeInt(groupLevels);
        dest.writeTypedList(skillResultList);
    }

    /**
     * The Parcelable contract requires this static CREATOR so Android can rebuild CourseResult
     * instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CourseResult> CREATOR = new Parcelable.Creator<CourseResult>() {
        @Override
        public CourseResult createFromParcel(Parcel source) {
            return new CourseResult(source);
        }

        @Override
        public CourseResult[] newArray(int size) {
            return new CourseResult[size];
        }
    };

    /**
     * planDate and instanceId are persisted columns set after construction; none of the
     * constructors that take parameters fill them.
     */
    public CourseResult setPlanDate(long planDate) {
        this.planDate = planDate;
        return this;
    }

    public CourseResult setInstanceId(String instanceId) {
        this.instanceId = instanceId;
        return this;
    }

    public long getPlanDate() {
        return planDate;
    }

    public String getInstanceId() {
        return instanceId;
    }

    /**
     * groupId and ordinal exist only on the in-memory object; they are neither stored nor
     * parcelled.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
