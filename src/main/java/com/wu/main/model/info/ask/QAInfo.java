/*
 * Summarises one question in a Q&A list. It is parsed from JSON through its own setters and passed
 * between Android components as a Parcelable. The sound and coursesTest flags are never filled
 * from JSON, so they stay false unless a caller sets them, yet they still travel through the
 * parcel. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.wu.main.model.info.ask;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.model.info.user.history.SimpleUserInfo;

import org.json.JSONObject;

public class QAInfo implements Parcelable {
    private String questionId;//问答ID
    private Long statusTime;//问题状态发生改变的绝对时间，Linux Epoch 时间（毫秒）
    private int questionType;
    private SimpleUserInfo user;
    private String text;//关联问题
    private int questionStatus;//抢答成功状态,0-未回答,1-已回答,2-已关闭
    private boolean sound;//问题是否有语音
    private boolean coursesTest;//问题是否有练习音频

    /**
     * A SimpleUserInfo is always created here, even when the user key is absent and userJson is
     * null. sound and coursesTest are left at false.
     */
    public QAInfo(JSONObject jsonObject) {
        setQuestionId(JsonUtils.getString(jsonObject, "questionId"));
        setStatusTime(JsonUtils.getLong(jsonObject, "statusTime"));
        setQuestionType(JsonUtils.getInt(jsonObject, "questionType"));
        JSONObject userJson = JsonUtils.getJSONObject(jsonObject, "user");
        user = new SimpleUserInfo(userJson);
        setText(JsonUtils.getString(jsonObject, "text"));
        setQuestionStatus(JsonUtils.getInt(jsonObject, "questionStatus"));
    }

    public QAInfo() {
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * Returns the boxed value as stored, so callers that unbox it must handle a null from the
     * no-argument constructor.
     */
    public Long getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(Long statusTime) {
        this.statusTime = statusTime;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public SimpleUserInfo getUser() {
        return user;
    }

    public void setUser(SimpleUserInfo user) {
        this.user = user;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getQuestionStatus() {
        return questionStatus;
    }

    public void setQuestionStatus(int questionStatus) {
        this.questionStatus = questionStatus;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setCoursesTest(boolean coursesTest) {
        this.coursesTest = coursesTest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.questionId);
        // statusTime is a boxed Long, so writeValue keeps null distinct from a number. The Parcel
        // constructor reads it back with readValue.
        dest.writeValue(this.statusTime);
        dest.writeInt(this.questionType);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.text);
        dest.writeInt(this.questionStatus);
        dest.writeByte(this.sound ? (byte) 1 : (byte) 0);
        dest.writeByte(this.coursesTest ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each boolean travels as one
     * byte, and any nonzero byte reads back as true.
     */
    protected QAInfo(Parcel in) {
        this.questionId = in.readString();
        this.statusTime = (Long) in.readValue(Long.class.getClassLoader());
        this.questionType = in.readInt();
        this.user = in.readParcelable(SimpleUserInfo.class.getClassLoader());
        this.text = in.readString();
        this.questionStatus = in.readInt();
        this.sound = in.readByte() != 0;
        this.coursesTest = in.readByte() != 0;
    }

    /**
     * Android uses this creator, as the Parcelable contract requires, to rebuild single instances
     * and arrays from a parcel.
     */
    public static final Creator<QAInfo> CREATOR = new Creator<QAInfo>() {
        @Override
        public QAInfo createFromParcel(Parcel source) {
            return new QAInfo(source);
        }

        @Override
        public QAInfo[] newArray(int size) {
            return new QAInfo[size];
        }
    };
}
