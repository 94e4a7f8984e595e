/*
 * Builds a workshop detail from a JSON object and carries it between Android components as a
 * Parcelable. The outer constructor reads the scalar fields first. It then hands the nested
 * teacher and student objects, and each element of the classList array, to the nested bean
 * constructors, and each class builds its homework entries the same way. Every type here pairs
 * writeToParcel with a Parcel constructor that must read the same fields in the same order and
 * with the same types, because a Parcel holds no field names. Status and flag integers are stored
 * raw and exposed through comparisons against fixed codes.
 */
package com.wu.main.model.info.talk.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravoza.haochang.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupDetail implements Parcelable {

    private int workshopId;
    private String workshopName;
    /**
     * Raw status code. Only 0, 1 and 2 make one of the three status getters below true, so any
     * other value makes all three false.
     */
    private int status;
    private int type;
    private long startDate;
    private int classHour;
    private int classHourTime;
    private int classHourEveryweek;
    private TeacherBean teacher;
    private StudentBean student;
    /**
     * Stored as the raw int, but getHasRemarked treats only 1 as true, so 0, 2 or a negative value
     * all read as false.
     */
    private int hasRemarked;
    /**
     * Stays null when the JSON has no classList array. After a Parcel round trip it is a list
     * instead, because the Parcel constructor allocates it before reading into it.
     */
    private List<ClassListBean> classList;
    /**
     * Also null when the array is absent. Each element goes through optString, so an entry that is
     * not a string is kept in its string form rather than skipped.
     */
    private List<String> addedInstance;

    /**
     * A null json leaves every field at its Java default: 0 for numbers, and null for the name,
     * both beans and both lists. Otherwise the teacher and student beans are created even when the
     * nested object is missing, so they are not left null on this path; what their fields then
     * hold depends on JsonUtils.
     */
    public GroupDetail(JSONObject json){
        if (null != json){
            workshopId = JsonUtils.getInt(json, "workshopId");
            workshopName = JsonUtils.getString(json, "workshopName");
            status = JsonUtils.getInt(json, "status");
            type = JsonUtils.getInt(json, "type");
            startDate = JsonUtils.getLong(json, "startDate");
            classHour = JsonUtils.getInt(json, "classHour");
            classHourTime = JsonUtils.getInt(json, "classHourTime");
            classHourEveryweek = JsonUtils.getInt(json, "classHourEveryweek");
            teacher = new TeacherBean(JsonUtils.getJSONObject(json, "teacher"));
            student = new StudentBean(JsonUtils.getJSONObject(json, "student"));
            hasRemarked = JsonUtils.getInt(json, "hasRemarked");
            JSONArray array = JsonUtils.getJSONArray(json, "classList");
            if (null != array){
                int size = array.length();
                // Presized to the array length so the loop fills it without regrowth, in the same
                // order as the JSON array.
                classList = new ArrayList<>(size);
                JSONObject classJson = null;
                for (int i = 0; i < size; i++){
                    // optJSONObject gives null for an element that is not an object. Unlike
                    // HomeworkBean, the ClassListBean constructor passes that value to JsonUtils
                    // without checking for null.
                    classJson = array.optJSONObject(i);
                    classList.add(new ClassListBean(classJson));
                }
            }
            // The array variable is reused for the second list. The same null check means a
            // missing addedInstance leaves the field null rather than empty.
            array = JsonUtils.getJSONArray(json, "addedInstance");
            if (null != array){
                int size = array.length();
                addedInstance = new ArrayList<>(size);
                for (int i = 0; i < size; i++){
                    addedInstance.add(array.optString(i));
                }
            }
        }
    }

    public int getWorkshopId() {
        return workshopId;
    }

    public String getWorkshopName() {
        return workshopName;
    }

    /**
     * The three status getters split codes 0, 1 and 2. For example, status 1 gives false, true,
     * false, while status 3 gives false from all three.
     */
    public boolean getStatusNotStart() {
        return status == 0;
    }

    public boolean getStatusStarting() {
        return status == 1;
    }

    public boolean getStatusEnd() {
        return status == 2;
    }

    public int getType() {
        return type;
    }

    public long getStartDate() {
        return startDate;
    }

    public int getClassHour() {
        return classHour;
    }

    public int getClassHourTime() {
        return classHourTime;
    }

    public int getClassHourEveryweek() {
        return classHourEveryweek;
    }

    public TeacherBean getTeacher() {
        return teacher;
    }

    public StudentBean getStudent() {
        return student;
    }

    public boolean getHasRemarked() {
        return hasRemarked == 1;
    }

    /**
     * Returns the internal list itself, so a caller that modifies it changes this object. It may
     * be null, as described for the field.
     */
    public List<ClassListBean> getClassList() {
        return classList;
    }

    public List<String> getAddedInstance() {
        return addedInstance;
    }


    /**
     * Android reads this static field by the exact name CREATOR when rebuilding a GroupDetail from
     * a Parcel. It delegates to the protected Parcel constructor.
     */
    public static final Creator<GroupDetail> CREATOR = new Creator<GroupDetail>() {
        @Override public GroupDetail createFromParcel(Parcel source) {return new GroupDetail(source);}
        @Override public GroupDetail[] newArray(int size) {return new GroupDetail[size];}
    };
    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override public int describeContents() {return 0;}
    /**
     * Writes the fields in a fixed order that the Parcel constructor mirrors exactly. Adding,
     * removing or reordering a write without the matching read shifts every later value. The flags
     * are forwarded to the nested teacher and student beans.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.workshopId);
        dest.writeString(this.workshopName);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
        dest.writeLong(this.startDate);
        dest.writeInt(this.classHour);
        dest.writeInt(this.classHourTime);
        dest.writeInt(this.classHourEveryweek);
        dest.writeParcelable(this.teacher, flags);
        dest.writeParcelable(this.student, flags);
        dest.writeInt(this.hasRemarked);
        // writeList records each ClassListBean together with its class name, so readList can
        // rebuild it with the class loader supplied on the read side.
        dest.writeList(this.classList);
        dest.writeStringList(this.addedInstance);
    }
    /**
     * Reads the fields back in write order. The class loaders let the nested Parcelable classes be
     * resolved from the names stored in the Parcel.
     */
    protected GroupDetail(Parcel in) {
        this.workshopId = in.readInt();
        this.workshopName = in.readString();
        this.status = in.readInt();
        this.type = in.readInt();
        this.startDate = in.readLong();
        this.classHour = in.readInt();
        this.classHourTime = in.readInt();
        this.classHourEveryweek = in.readInt();
        this.teacher = in.readParcelable(TeacherBean.class.getClassLoader());
        this.student = in.readParcelable(StudentBean.class.getClassLoader());
        this.hasRemarked = in.readInt();
        // readList appends into an existing list instead of returning one, so the list must exist
        // before the call.
        this.classList = new ArrayList<ClassListBean>();
        in.readList(this.classList, ClassListBean.class.getClassLoader());
        this.addedInstance = in.createStringArrayList();
    }

    /**
     * The JSON constructor is private, so only code inside GroupDetail can build one from JSON;
     * elsewhere instances come through CREATOR.
     */
    public static class TeacherBean implements Parcelable {

        private String avatarId;
        private String nickname;
        private int userId;
        private String speakerId;

        /**
         * Unlike the outer constructor, this one has no null check, so the json value goes
         * straight to JsonUtils for each key.
         */
        private TeacherBean(JSONObject json){
            avatarId = JsonUtils.getString(json, "avatarId");
            nickname = JsonUtils.getString(json, "nickname");
            userId = JsonUtils.getInt(json, "userId");
            speakerId = JsonUtils.getString(json, "speakerId");
        }

        public String getAvatarId() {
            return avatarId;
        }

        public String getNickname() {
            return nickname;
        }

        public int getUserId() {
            return userId;
        }

        public String getSpeakerId() {
            return speakerId;
        }

        public static final Creator<TeacherBean> CREATOR = new Creator<TeacherBean>() {
            @Override public TeacherBean createFromParcel(Parcel source) {return new TeacherBean(source);}
            @Override public TeacherBean[] newArray(int size) {return new TeacherBean[size];}
        };
        @Override public int describeContents() {return 0;}
        /**
         * The field order here must match the Parcel constructor below: two strings, then an int,
         * then a string.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.avatarId);
            dest.writeString(this.nickname);
            dest.writeInt(this.userId);
            dest.writeString(this.speakerId);
        }
        protected TeacherBean(Parcel in) {
            this.avatarId = in.readString();
            this.nickname = in.readString();
            this.userId = in.readInt();
            this.speakerId = in.readString();
        }
    }

    /**
     * Has the same four fields and the same Parcel layout as TeacherBean, but it is a separate
     * type with its own CREATOR, so the two are not interchangeable when read from a Parcel.
     */
    public static class StudentBean implements Parcelable {

        private String avatarId;
        private String nickname;
        private int userId;
        private String speakerId;

        /**
         * Like TeacherBean, it reads the four keys with no null check on json.
         */
        private StudentBean(JSONObject json){
            avatarId = JsonUtils.getString(json, "avatarId");
            nickname = JsonUtils.getString(json, "nickname");
            userId = JsonUtils.getInt(json, "userId");
            speakerId = JsonUtils.getString(json, "speakerId");
        }

        public String getAvatarId() {
            return avatarId;
        }

        public String getNickname() {
            return nickname;
        }

        public int getUserId() {
            return userId;
        }

        public String getSpeakerId() {
            return speakerId;
        }


        public static final Creator<StudentBean> CREATOR = new Creator<StudentBean>() {
            @Override public StudentBean createFromParcel(Parcel source) {return new StudentBean(source);}
            @Override public StudentBean[] newArray(int size) {return new StudentBean[size];}
        };
        @Override public int describeContents() {return 0;}
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.avatarId);
            dest.writeString(this.nickname);
            dest.writeInt(this.userId);
            dest.writeString(this.speakerId);
        }
        protected StudentBean(Parcel in) {
            this.avatarId = in.readString();
            this.nickname = in.readString();
            this.userId = in.readInt();
            this.speakerId = in.readString();
        }
    }

    /**
     * One class session within the workshop, owning its list of homework entries. It is the only
     * nested type in GroupDetail with setters, one for the reminder flag and one for the homework
     * status.
     */
    public static class ClassListBean implements Parcelable {

        private int ordinal;
        private String name;
        private String introduction;
        private int status;
        private long classStartTime;
        private long classEndTime;
        private int remindMsg;
        private int classTimeCnt;
        private int homeworkStatus;
        private int homeworkRemark;
        /**
         * Null when the JSON has no homework array, but a list after a Parcel round trip, because
         * the Parcel constructor allocates it first.
         */
        private List<HomeworkBean> homework;

        private ClassListBean(JSONObject json){
            ordinal = JsonUtils.getInt(json, "ordinal");
            name = JsonUtils.getString(json, "name");
            introduction = JsonUtils.getString(json, "introduction");
            status = JsonUtils.getInt(json, "status");
            classStartTime = JsonUtils.getLong(json, "classStartTime");
            classEndTime = JsonUtils.getLong(json, "classEndTime");
            remindMsg = JsonUtils.getInt(json, "remindMsg");
            classTimeCnt = JsonUtils.getInt(json, "classTimeCnt");
            homeworkStatus = JsonUtils.getInt(json, "homeworkStatus");
            homeworkRemark = JsonUtils.getInt(json, "homeworkRemark");

            JSONArray array = JsonUtils.getJSONArray(json, "homework");
            if (null != array){
                int size = array.length();
                homework = new ArrayList<>(size);
                JSONObject homeworkJson = null;
                for (int i = 0; i < size; i++){
                    // Elements that are not objects become null here. HomeworkBean accepts null
                    // and leaves its fields at their defaults, so the list keeps one entry for
                    // each array element.
                    homeworkJson = array.optJSONObject(i);
                    homework.add(new HomeworkBean(homeworkJson));
                }
            }
        }

        public int getOrdinal() {
            return ordinal;
        }

        public String getName() {
            return name;
        }

        public String getIntroduction() {
            return introduction;
        }

        public int getStatus() {
            return status;
        }

        public long getClassStartTime() {
            return classStartTime;
        }

        public long getClassEndTime() {
            return classEndTime;
        }

        /**
         * Only the value 1 reads as true. setRemindMsg(1) turns the reminder on, and any other
         * value, such as 0 or 2, turns it off.
         */
        public boolean getRemindMsg() {
            return remindMsg == 1;
        }

        public void setRemindMsg(int value){
            remindMsg = value;
        }

        public int getClassTimeCnt() {
            return classTimeCnt;
        }

        public int getHomeworkStatus() {
            return homeworkStatus;
        }

        public int getHomeworkRemark() {
            return homeworkRemark;
        }

        public List<HomeworkBean> getHomework() {
            return homework;
        }

        /**
         * Changes only this in-memory object. The new code goes into a Parcel only if the object
         * is written after this call.
         */
        public void setHomeworkStatus(int homeworkStatus) {
            this.homeworkStatus = homeworkStatus;
        }


        public static final Creator<ClassListBean> CREATOR = new Creator<ClassListBean>() {
            @Override public ClassListBean createFromParcel(Parcel source) {return new ClassListBean(source);}
            @Override public ClassListBean[] newArray(int size) {return new ClassListBean[size];}
        };
        @Override public int describeContents() {return 0;}
        /**
         * Writes eleven values in a fixed order, ending with the homework list. The Parcel
         * constructor below must read them in this same order.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal);
            dest.writeString(this.name);
            dest.writeString(this.introduction);
            dest.writeInt(this.status);
            dest.writeLong(this.classStartTime);
            dest.writeLong(this.classEndTime);
            dest.writeInt(this.remindMsg);
            dest.writeInt(this.classTimeCnt);
            dest.writeInt(this.homeworkStatus);
            dest.writeInt(this.homeworkRemark);
            // Each HomeworkBean is written with its class name, which readList resolves using
            // HomeworkBean's class loader.
            dest.writeList(this.homework);
        }
        protected ClassListBean(Parcel in) {
            this.ordinal = in.readInt();
            this.name = in.readString();
            this.introduction = in.readString();
            this.status = in.readInt();
            this.classStartTime = in.readLong();
            this.classEndTime = in.readLong();
            this.remindMsg = in.readInt();
            this.classTimeCnt = in.readInt();
            this.homeworkStatus = in.readInt();
            this.homeworkRemark = in.readInt();
            this.homework = new ArrayList<HomeworkBean>();
            in.readList(this.homework, HomeworkBean.class.getClassLoader());
        }

        /**
         * One homework item within a class. Its JSON constructor is the only nested one in this
         * file that checks for null, so a non-object array element yields a bean with 0 and null
         * fields rather than a call on null.
         */
        public static class HomeworkBean implements Parcelable {

            private int id;
            private int type;
            private String name;
            private String subname;
            private String instanceId;
            private int score;
            private int level;
            private String soundFile;
            private int soundTime;
            private String testId;

            private HomeworkBean(JSONObject json) {
                if (null != json){
                    id = JsonUtils.getInt(json, "id");
                    type = JsonUtils.getInt(json, "type");
                    name = JsonUtils.getString(json, "name");
                    subname = JsonUtils.getString(json, "subname");
                    instanceId = JsonUtils.getString(json, "instanceId");
                    score = JsonUtils.getInt(json, "score");
                    level = JsonUtils.getInt(json, "level");
                    soundFile = JsonUtils.getString(json, "soundFile");
                    soundTime = JsonUtils.getInt(json, "soundTime");
                    testId = JsonUtils.getString(json, "testId");
                }
            }

            public int getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public String getSubname() {
                return subname;
            }

            public String getInstanceId() {
                return instanceId;
            }

            public int getScore() {
                return score;
            }

            public int getLevel() {
                return level;
            }

            public String getSoundFile() {
                return soundFile;
            }

            public int getSoundTime() {
                return soundTime;
            }

            public String getTestId() {
                return testId;
            }


            public static final Creator<HomeworkBean> CREATOR = new Creator<HomeworkBean>() {
                @Override public HomeworkBean createFromParcel(Parcel source) {return new HomeworkBean(source);}
                @Override public HomeworkBean[] newArray(int size) {return new HomeworkBean[size];}
            };
            @Override public int describeContents() {return 0;}
            /**
             * Writes ten fields in the order the Parcel constructor reads them. Changing one side
             * alone misaligns all the values that follow.
             */
            @Override public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.id);
                dest.writeInt(this.type);
                dest.writeString(this.name);
                dest.writeString(this.subname);
                dest.writeString(this.instanceId);
                dest.writeInt(this.score);
                dest.writeInt(this.level);
                dest.writeString(this.soundFile);
                dest.writeInt(this.soundTime);
                dest.writeString(this.testId);
            }
            protected HomeworkBean(Parcel in) {
                this.id = in.readInt();
                this.type = in.readInt();
                this.name = in.readString();
                this.subname = in.readString();
                this.instanceId = in.readString();
                this.score = in.readInt();
                this.level = in.readInt();
                this.soundFile = in.readString();
                this.soundTime = in.readInt();
                this.testId = in.readString();
            }
        }
    }
}
