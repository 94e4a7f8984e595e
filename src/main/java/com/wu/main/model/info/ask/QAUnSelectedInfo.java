package com.wu.main.model.info.ask;

import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.model.info.user.history.SimpleUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待抢答(未被选择)的问题
 */
public class QAUnSelectedInfo {
    private String questionId;//问答ID
    private long offsetTime;//剩余时间的起点,也用于分页
    private SimpleUserInfo user;//提问者
    private String text;//问题文字
    private boolean sound;//问题是否有语音
    private boolean coursesTest;//问题是否有练习音频

    /**
     * The sound and practice flags come from the question's own "soundFile" and "coursesTest",
     * as the detail screens derive them from the first dialogue.
     */
    public QAUnSelectedInfo(JSONObject jsonObject) {
        questionId = JsonUtils.getString(jsonObject, "questionId");
        offsetTime = JsonUtils.getLong(jsonObject, "offsetTime");
        // A SimpleUserInfo is created even when the user object is missing from the JSON.
        user = new SimpleUserInfo(JsonUtils.getJSONObject(jsonObject, "user"));
        text = JsonUtils.getString(jsonObject, "text");
        sound = !TextUtils.isEmpty(JsonUtils.getString(jsonObject, "soundFile"));
        JSONArray test = JsonUtils.getJSONArray(jsonObject, "coursesTest");
        coursesTest = test != null && test.length() > 0;
    }

    public String getQuestionId() {
        return questionId;
    }

    public long getOffsetTime() {
        return offsetTime;
    }

    public SimpleUserInfo getUser() {
        return user;
    }

    public SimpleUserInfo getUserInfo() {
        return user;
    }

    public String getText() {
        return text;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isCoursesTest() {
        return coursesTest;
    }
}
