/*
 * Models one message in a question-and-answer exchange, built from server JSON or filled through
 * setters, and passed between Android components as a Parcelable. The JSON constructor chooses
 * what to parse from the dialogue type: a question carries practice entries in coursesTest, and an
 * answer carries linked courses and points. The other type's lists stay null. Remark tags and
 * diagnoses are parsed for either type. isPlaying and isExpland are UI state set by callers. The
 * parcel form carries a subset of the fields in a fixed order that writeToParcel and the Parcel
 * constructor must keep identical.
 */
package com.wu.main.model.info.ask;

import android.os.Parcel;
import android.os.Parcelable;

import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.user.history.SimpleUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogueInfo implements Parcelable {
    private DialogueType dialogueType;
    private SimpleUserInfo user;
    private long createTime;
    private String text;
    private String soundFile;
    private String waveFile;
    private int soundTime;
    private ArrayList<CoursesTest> coursesTest;
    private ArrayList<SimpleCourseInfo> courseIds;
    private ArrayList<PointInfo> pointIds;
    private boolean isPlaying = false;//是否在播放
    private boolean isExpland = false;//是否展开完整问题
    private ArrayList<RemarkTagInfo> remarkTags;
    private ArrayList<DiagnoseInfo> diagnoseInfo;

    public DialogueInfo(DialogueType type) {
        this.dialogueType = type;
    }


    /**
     * info must not be null. Every read uses the opt methods, so absent keys give 0, 0L or an
     * empty string instead of throwing. The user is never read here; callers attach it through
     * setUser.
     */
    public DialogueInfo(JSONObject info) {
        dialogueType = DialogueType.getType(info.optInt("dialogueType"));
        createTime = info.optLong("createTime");
        text = info.optString("text");
        soundFile = info.optString("soundFile");
        waveFile = info.optString("waveFile");
        soundTime = info.optInt("soundTime");
        // DialogueType.getType maps any unknown code to QUESTION, so the switch always takes one
        // of its two branches.
        switch (dialogueType) {
            case QUESTION:
                coursesTest = new ArrayList<>();
                JSONArray test = info.optJSONArray("coursesTest");
                if (test != null) {
                    int count = test.length();
                    for (int i = 0; i < count; i++) {
                        coursesTest.add(new CoursesTest(test.optJSONObject(i)));
                    }
                }
                break;
            case ANSWER:
                courseIds = new ArrayList<>();
                JSONArray course = info.optJSONArray("courseIds");
                if (course != null) {
                    int count = course.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObject = course.optJSONObject(i);
                        // A missing coursesId or alive becomes 0, and a missing name becomes an
                        // empty string, because each is read with an opt method.
                        SimpleCourseInfo simpleCourseInfo = new SimpleCourseInfo(jsonObject.optInt("coursesId"),
                                jsonObject.optString("name"),
                                jsonObject.optInt("alive"));
                        courseIds.add(simpleCourseInfo);
                    }
                }
                JSONArray points = info.optJSONArray("pointIds");
                pointIds = new ArrayList<>();
                if (points != null) {
                    int count = points.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObject = points.optJSONObject(i);
                        pointIds.add(new PointInfo(jsonObject));
                    }
                }
                break;
        }
        JSONArray remarks = info.optJSONArray("remarkTags");
        // Unlike the type-specific lists, these stay null when the array is absent or empty, not
        // empty lists, so callers must check for null.
        if (remarks != null && remarks.length() > 0) {
            remarkTags = new ArrayList<>();
            int count = remarks.length();
            for (int i = 0; i < count; i++) {
                remarkTags.add(new RemarkTagInfo(remarks.optJSONObject(i)));
            }
        }
        JSONArray diagnoseInfos = info.optJSONArray("diagnoseInfo");
        if (diagnoseInfos != null && diagnoseInfos.length() > 0) {
            diagnoseInfo = new ArrayList<>();
            int count = diagnoseInfos.length();
            for (int i = 0; i < count; i++) {
                diagnoseInfo.add(new DiagnoseInfo(diagnoseInfos.optJSONObject(i)));
            }
        }
    }

    public void setUser(SimpleUserInfo user) {
        this.user = user;
    }

    public DialogueType getDialogueType() {
        return dialogueType;
    }

    public void setDialogueType(DialogueType dialogueType) {
        this.dialogueType = dialogueType;
    }

    public SimpleUserInfo getUser() {
        return user;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getText() {
        return text;
    }

    public String getSoundFile() {
        return soundFile;
    }

    public String getDataFile() {
        return waveFile;
    }

    public int getSoundTime() {
        return soundTime;
    }

    public void setCoursesTest(ArrayList<CoursesTest> coursesTest) {
        this.coursesTest = coursesTest;
    }

    public ArrayList<CoursesTest> getCoursesTest() {
        return coursesTest;
    }

    /**
     * Sets the same courseIds list that getCourseIds returns.
     */
    public void setCourseInfoList(ArrayList<SimpleCourseInfo> courseIds) {
        this.courseIds = courseIds;
    }

    public ArrayList<SimpleCourseInfo> getCourseIds() {
        return courseIds;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSoundFile(String soundFile) {
        this.soundFile = soundFile;
    }

    public void setSoundTime(int soundTime) {
        this.soundTime = soundTime;
    }

    public ArrayList<PointInfo> getPointIds() {
        return pointIds;
    }

    public void setPointIds(ArrayList<PointInfo> pointIds) {
        this.pointIds = pointIds;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isExpland() {
        return isExpland;
    }

    public void setExpland(boolean expland) {
        isExpland = expland;
    }

    public DialogueInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type travels as its ordinal, with -1 standing for null, and is restored through
        // DialogueType.values(). Reordering the enum constants therefore changes what an existing
        // parcel decodes to. remarkTags and diagnoseInfo are not written, so a copy read back from
        // a parcel has both null.
        dest.writeInt(this.dialogueType == null ? -1 : this.dialogueType.ordinal());
        dest.writeParcelable(this.user, flags);
        dest.writeLong(this.createTime);
        dest.writeString(this.text);
        dest.writeString(this.soundFile);
        dest.writeString(this.waveFile);
        dest.writeInt(this.soundTime);
        dest.writeTypedList(this.coursesTest);
        dest.writeTypedList(this.courseIds);
        dest.writeTypedList(this.pointIds);
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isExpland ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must go at
     * the same position in both methods. Each list is rebuilt through its element type's CREATOR.
     * A list written as null comes back null, and an empty one comes back empty.
     */
    protected DialogueInfo(Parcel in) {
        int tmpDialogueType = in.readInt();
        this.dialogueType = tmpDialogueType == -1 ? null : DialogueType.values()[tmpDialogueType];
        this.user = in.readParcelable(SimpleUserInfo.class.getClassLoader());
        this.createTime = in.readLong();
        this.text = in.readString();
        this.soundFile = in.readString();
        this.waveFile = in.readString();
        this.soundTime = in.readInt();
        this.coursesTest = in.createTypedArrayList(CoursesTest.CREATOR);
        this.courseIds = in.createTypedArrayList(SimpleCourseInfo.CREATOR);
        this.pointIds = in.createTypedArrayList(PointInfo.CREATOR);
        this.isPlaying = in.readByte() != 0;
        this.isExpland = in.readByte() != 0;
    }

    /**
     * Android uses this creator, as the Parcelable contract requires, to rebuild single instances
     * and arrays from a parcel.
     */
    public static final Parcelable.Creator<DialogueInfo> CREATOR = new Parcelable.Creator<DialogueInfo>() {
        @Override
        public DialogueInfo createFromParcel(Parcel source) {
            return new DialogueInfo(source);
        }

        @Override
        public DialogueInfo[] newArray(int size) {
            return new DialogueInfo[size];
        }
    };

    /**
     * Formats createTime with TimeUtils' year-month-day-hour-minute pattern.
     */
    public String getTimeString() {
        return TimeUtils.getTime(createTime, TimeUtils.TIMETYPE.yyyy_MM_dd_HH_mm);
    }

    public ArrayList<RemarkTagInfo> getRemarkTags() {
        return remarkTags;
    }

    /**
     * Returns this so that setters can be chained.
     */
    public DialogueInfo setRemarkTags(ArrayList<RemarkTagInfo> remarkTags) {
        this.remarkTags = remarkTags;
        return this;
    }

    public ArrayList<DiagnoseInfo> getDiagnoseInfo() {
        return diagnoseInfo;
    }

    public DialogueInfo setDiagnoseInfo(ArrayList<DiagnoseInfo> diagnoseInfo) {
        this.diagnoseInfo = diagnoseInfo;
        return this;
    }
}
