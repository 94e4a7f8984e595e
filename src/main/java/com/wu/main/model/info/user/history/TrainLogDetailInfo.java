/*
 * Builds a detailed record of one training result from a JSON object. Plain fields are read
 * directly, the numeric type and level codes are mapped through TrainType.getType and
 * TrainLevel.getType, and nested arrays and objects become LessonDetailInfo, BreathTest and
 * IntonationTest instances. The test id given by the caller is stored and also passed to both
 * nested test objects. After construction the object only holds data: breath and intonation
 * results can only be read, while the other fields also have setters.
 */
package com.wu.main.model.info.user.history;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.entity.course.TrainLevel;
import com.wu.main.entity.course.TrainType;
import com.wu.main.model.info.lesson.LessonDetailInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainLogDetailInfo {
    /**
     * Not read from JSON. The caller supplies it, and it is passed on to the nested breath and
     * intonation objects.
     */
    private String testId;
    /**
     * string 获得奖励信息
     **/
    private String awardMsg;
    /**
     * int 星级
     **/
    private int star;
    /**
     * 训练课程名字
     **/
    private String name;
    /**
     * 训练课程id
     **/
    private Integer trainId;
    /**
     * 训练类型
     **/
    private TrainType trainType;
    /**
     * 训练等级
     **/
    private TrainLevel level;
    /**
     * 相关课程详细
     **/
    private ArrayList<LessonDetailInfo> correlationLesson;
    /**
     * 气息检测
     **/
    private BreathTest breathTest;
    /**
     * 音准检测
     **/
    private IntonationTest intonationTest;

    /**
     * With a null JSON object only testId is set, and every other field keeps its default (null,
     * or 0 for star).
     */
    public TrainLogDetailInfo(String testId, JSONObject jsonObject) {
        this.testId = testId;
        if (jsonObject != null) {
            this.awardMsg = JsonUtils.getString(jsonObject, "awardMsg");
            this.star = JsonUtils.getInt(jsonObject, "star");
            this.name = JsonUtils.getString(jsonObject, "name");
            this.trainId = JsonUtils.getInt(jsonObject, "trainId");
            this.trainType = TrainType.getType(JsonUtils.getInt(jsonObject, "trainType"));
            this.level = TrainLevel.getType(JsonUtils.getInt(jsonObject, "level"));
            // optJSONArray yields null when the key is absent or not an array. In that case
            // correlationLesson stays null rather than becoming an empty list, so callers of
            // getCorrelationLesson must handle null.
            JSONArray correlationLessonJSONArray = jsonObject.optJSONArray("correlationLesson");
            if (correlationLessonJSONArray != null) {
                this.correlationLesson = new ArrayList<>();
                int length = correlationLessonJSONArray.length();
                for (int i = 0; i < length; i++) {
                    // optJSONObject returns null for an element that is not a JSON object, and
                    // that null is passed to the LessonDetailInfo constructor. List order follows
                    // the JSON array.
                    correlationLesson.add(new LessonDetailInfo(correlationLessonJSONArray.optJSONObject(i)));
                }
            }
            JSONObject breathTestJSONObject = JsonUtils.getJSONObject(jsonObject, "breathTest");
            // Nested test objects are created only when their key holds an object, so
            // getBreathTest and getIntonationTest may return null.
            if (breathTestJSONObject != null) {
                this.breathTest = new BreathTest(testId, breathTestJSONObject);
            }
            JSONObject intonationJSONObject = JsonUtils.getJSONObject(jsonObject, "intonationTest");
            if (intonationJSONObject != null) {
                this.intonationTest = new IntonationTest(testId, intonationJSONObject);
            }
        }
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getAwardMsg() {
        return awardMsg;
    }

    public void setAwardMsg(String awardMsg) {
        this.awardMsg = awardMsg;
    }

    public BreathTest getBreathTest() {
        return breathTest;
    }

    public IntonationTest getIntonationTest() {
        return intonationTest;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getTrainId() {
        return trainId;
    }

    public void setTrainId(Integer trainId) {
        this.trainId = trainId;
    }

    public TrainType getTrainType() {
        return trainType;
    }

    public void setTrainType(TrainType trainType) {
        this.trainType = trainType;
    }

    public TrainLevel getLevel() {
        return level;
    }

    public void setLevel(TrainLevel level) {
        this.level = level;
    }

    public ArrayList<LessonDetailInfo> getCorrelationLesson() {
        return correlationLesson;
    }

    /**
     * Returns this so calls can be chained.
     */
    public TrainLogDetailInfo setCorrelationLesson(ArrayList<LessonDetailInfo> correlationLesson) {
        this.correlationLesson = correlationLesson;
        return this;
    }
}
