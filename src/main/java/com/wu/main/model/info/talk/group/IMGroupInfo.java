/*
 * Holds a workshop summary with its group ID and poster, built from a JSON object and passed
 * through Parcels. The constructor reads the scalar fields and hands the teacher and student
 * objects to nested beans of this class. These beans differ from GroupDetail's: they check for a
 * null object, and the student also carries an annotation name. writeToParcel and the private
 * Parcel constructor share one fixed field order, which differs from the JSON read order. The two
 * Parcel methods must therefore be kept in step with each other rather than with the parsing code.
 */
package com.wu.main.model.info.talk.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

public class IMGroupInfo implements Parcelable {
    /**
     * Named code for status 0, for comparison with getStatus, which returns the raw int.
     */
    public static final int STATUS_NOT_START = 0;

    private int workshopId;
    private String workshopName;
    private int type;
    private long startDate;
    private String poster;
    private String groupId;
    private TeacherBean teacher;
    private StudentBean student;
    private int status;
    private int homeworkStatus;

    /**
     * A null jsonObject leaves every field at its default, including a null teacher and student.
     * Otherwise both beans are created, and their own null checks handle a missing nested object.
     */
    public IMGroupInfo(JSONObject jsonObject){
        if (null != jsonObject){
            workshopId = JsonUtils.getInt(jsonObject, "workshopId");
            workshopName = JsonUtils.getString(jsonObject, "workshopName");
            type = JsonUtils.getInt(jsonObject, "type");
            startDate = JsonUtils.getLong(jsonObject, "startDate");
            poster = JsonUtils.getString(jsonObject, "poster");
            groupId = JsonUtils.getString(jsonObject, "groupId");
            status = JsonUtils.getInt(jsonObject, "status");
            homeworkStatus = JsonUtils.getInt(jsonObject, "homeworkStatus");
            teacher = new TeacherBean(JsonUtils.getJSONObject(jsonObject, "teacher"));
            student = new StudentBean(JsonUtils.getJSONObject(jsonObject, "student"));
        }
    }

    public int getWorkshopId() {
        return workshopId;
    }

    public String getWorkshopName() {
        return workshopName;
    }

    public int getType() {
        return type;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getGroupId() {
        return groupId;
    }

    public TeacherBean getTeacher() {
        return teacher;
    }

    public StudentBean getStudent() {
        return student;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only 1 reads as true. The setter takes the raw int, so setHomeworkStatus(1) makes this true
     * and setHomeworkStatus(0) makes it false.
     */
    public boolean getHomeworkStatus() {
        return homeworkStatus == 1;
    }

    public void setHomeworkStatus(int homeworkStatus) {
        this.homeworkStatus = homeworkStatus;
    }

    public static final Creator<IMGroupInfo> CREATOR = new Creator<IMGroupInfo>() {
        @Override public IMGroupInfo createFromParcel(Parcel source) {return new IMGroupInfo(source);}
        @Override public IMGroupInfo[] newArray(int size) {return new IMGroupInfo[size];}
    };
    @Override public int describeContents() {return 0;}
    /**
     * The Parcel order puts teacher and student right after groupId, earlier than the JSON
     * constructor reads them. The Parcel constructor must follow this order, not the JSON one.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.workshopId);
        dest.writeString(this.workshopName);
        dest.writeInt(this.type);
        dest.writeLong(this.startDate);
        dest.writeString(this.poster);
        dest.writeString(this.groupId);
        dest.writeParcelable(this.teacher, flags);
        dest.writeParcelable(this.student, flags);
        dest.writeInt(this.status);
        dest.writeInt(this.homeworkStatus);
    }
    /**
     * Private, but reachable through CREATOR, which is the only way code outside this class gets
     * an IMGroupInfo from a Parcel.
     */
    private IMGroupInfo(Parcel in) {
        this.workshopId = in.readInt();
        this.workshopName = in.readString();
        this.type = in.readInt();
        this.startDate = in.readLong();
        this.poster = in.readString();
        this.groupId = in.readString();
        this.teacher = in.readParcelable(TeacherBean.class.getClassLoader());
        this.student = in.readParcelable(StudentBean.class.getClassLoader());
        this.status = in.readInt();
        this.homeworkStatus = in.readInt();
    }

    /**
     * A three-field teacher record, separate from GroupDetail.TeacherBean and without a speakerId.
     * Its Parcel layout is two strings, then an int.
     */
    public static class TeacherBean implements Parcelable {

        private String avatarId;
        private String nickname;
        private int userId;

        /**
         * With a null object the bean still exists, but keeps null strings and a userId of 0.
         */
        private TeacherBean(JSONObject jsonObject){
            if (null != jsonObject){
                avatarId = JsonUtils.getString(jsonObject, "avatarId");
                nickname = JsonUtils.getString(jsonObject, "nickname");
                userId = JsonUtils.getInt(jsonObject, "userId");
            }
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

        public static final Creator<TeacherBean> CREATOR = new Creator<TeacherBean>() {
            @Override
            public TeacherBean createFromParcel(Parcel source) {return new TeacherBean(source);}
            @Override
            public TeacherBean[] newArray(int size) {return new TeacherBean[size];}
        };
        @Override public int describeContents() {return 0;}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.avatarId);
            dest.writeString(this.nickname);
            dest.writeInt(this.userId);
        }

        protected TeacherBean(Parcel in) {
            this.avatarId = in.readString();
            this.nickname = in.readString();
            this.userId = in.readInt();
        }
    }

    /**
     * Adds annotationName to the three fields the teacher bean carries, and writes it last to the
     * Parcel.
     */
    public static class StudentBean implements Parcelable {

        private String avatarId;
        private String nickname;
        private int userId;
        /**
         * 课程备注
         */
        private String annotationName;

        private StudentBean(JSONObject jsonObject){
            if (null != jsonObject){
                avatarId = JsonUtils.getString(jsonObject, "avatarId");
                nickname = JsonUtils.getString(jsonObject, "nickname");
                userId = JsonUtils.getInt(jsonObject, "userId");
                annotationName = JsonUtils.getString(jsonObject, "annotationName");
            }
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
        public String getAnnotationName() {
            return annotationName;
        }

        public static final Creator<StudentBean> CREATOR = new Creator<StudentBean>() {
            @Override
            public StudentBean createFromParcel(Parcel source) {return new StudentBean(source);}
            @Override
            public StudentBean[] newArray(int size) {return new StudentBean[size];}
        };
        @Override public int describeContents() {return 0;}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.avatarId);
            dest.writeString(this.nickname);
            dest.writeInt(this.userId);
            dest.writeString(this.annotationName);
        }

        /**
         * Private like the outer Parcel constructor. It reads annotationName last to match
         * writeToParcel.
         */
        private StudentBean(Parcel in) {
            this.avatarId = in.readString();
            this.nickname = in.readString();
            this.userId = in.readInt();
            this.annotationName = in.readString();
        }
    }
}
