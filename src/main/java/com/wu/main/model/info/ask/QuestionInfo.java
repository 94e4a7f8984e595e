/*
 * Holds a listed question read from JSON: its id, offset time, question type, asking user, text
 * and answerer name. A null jsonObject leaves every field at its default, with type and user null
 * and offsetTime 0.
 */
package com.wu.main.model.info.ask;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.info.user.history.SimpleUserInfo;

import org.json.JSONObject;

public class QuestionInfo {
    private String questionId;
    private long offsetTime;
    private QAData.QuestionType type;
    private SimpleUserInfo userInfo;//对应asker
    private String text;
    private String answerName;        //抢答专属字段

    public QuestionInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.questionId = JsonUtils.getString(jsonObject, "questionId");
            this.offsetTime = JsonUtils.getLong(jsonObject, "offsetTime");
            // The integer is used directly as an index into QAData.QuestionType.values(), so it
            // must lie between 0 and the number of constants minus one; any other value throws
            // ArrayIndexOutOfBoundsException. A code of 1 selects the second constant.
            this.type = QAData.QuestionType.values()[JsonUtils.getInt(jsonObject, "questionType")];
            // A SimpleUserInfo is created whenever jsonObject is non-null, even if the user key is
            // absent.
            this.userInfo = new SimpleUserInfo(JsonUtils.getJSONObject(jsonObject, "user"));
            this.text = JsonUtils.getString(jsonObject, "text");
            this.answerName=JsonUtils.getString(jsonObject, "answerName");
        }
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public long getOffsetTime() {
        return offsetTime;
    }

    public void setOffsetTime(long offsetTime) {
        this.offsetTime = offsetTime;
    }

    public QAData.QuestionType getType() {
        return type;
    }

    public void setType(QAData.QuestionType type) {
        this.type = type;
    }

    public SimpleUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(SimpleUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAnswerName() {
        return answerName;
    }

    public void setAnswerName(String answerName) {
        this.answerName = answerName;
    }
}
